package com.taldarel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Holds the signed-in user's ids and names. Every setter writes through to one private preferences
 * file at once.
 */
public class PTDUser {
    Context mContext;
    int userId = 0;
    int clientId = 0;
    int trainerId = 0;
    int programId = 0;
    int eventId = 0;
    int programNumber = 1;
    String programTitle = "";
    String clientUserName = "";
    String token = "none";
    String type = "client";
    String userName = "";
    /**
     * Loads the stored values immediately. Because of that, type is "" rather than "client" when
     * nothing has been stored yet.
     */
    public PTDUser(Context ctx) {
        mContext = ctx;
        loadUser();
    }
    private SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences("com.taldarel", Context.MODE_PRIVATE);
    }


    public String getUserName() {
        return userName;
    }
    public void setUserName(String name) {
        userName = name;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putString("userName", name);
        // apply() saves in the background. A read straight after this call in the same process
        // still sees the new value.
        edit.apply();
    }
    public void setClientId(int cluid) {
        clientId = cluid;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("clientId", cluid);
        edit.apply();
    }
    public int getClientId() {
        return clientId;
    }

    public void setEventId(int evtid) {
        eventId = evtid;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("eventId", evtid);
        edit.apply();
    }
    public int getEventId() {
        return eventId;
    }

    public void setTrainerId(int truid) {
        trainerId = truid;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("trainerId", truid);
        edit.apply();
    }

    public int getTrainerId() {
        return trainerId;
    }

    public void setProgramId(int prid) {
        programId = prid;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("programId", prid);
        edit.apply();
    }
    public int getProgramId() {
        return programId;
    }
    public void setProgramNumber(int prnm) {
        programNumber = prnm;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("programNumber", prnm);
        edit.apply();
    }
    public int getProgramNumber() {
        return programNumber;
    }
    public void setUserId(int uid) {
        userId = uid;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("userId", uid);
        edit.apply();
    }
    public int getUserId() {
        return userId;
    }
    public void setType(String typ) {
        type = typ;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putString("type", typ);
        edit.apply();
    }
    public String getType() {
        return type;
    }
    public void setClientUserName(String name) {
        clientUserName = name;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putString("clientUserName", name);
        // The per-client key uses the current clientId, so set the client id first. For example,
        // clientId 42 stores under "username42".
        edit.putString("username" + Integer.toString(clientId), clientUserName);
        edit.apply();
    }
    public String getClientUserName() {
        return clientUserName;
    }
    public void setProgramTitle(String prtl) {
        programTitle = prtl;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putString("programTitle", prtl);
        edit.apply();
    }
    public String getProgramTitle() {
        return programTitle;
    }
    public void setToken(String tokn) {
        token = tokn;
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putString("token", tokn);
        edit.apply();
    }
    public String getToken() {
        return token;
    }

    public boolean loadUser() {
        boolean hasUser;

        try {
            userId = getPrefs(mContext).getInt("userId", 0);
            token = getPrefs(mContext).getString("token", "none");
            type = getPrefs(mContext).getString("type", "");
            clientId = getPrefs(mContext).getInt("clientId", 0);
            eventId = getPrefs(mContext).getInt("eventId", 0);
            trainerId = getPrefs(mContext).getInt("trainerId", 0);
            programNumber = getPrefs(mContext).getInt("programNumber", 1);
            programId = getPrefs(mContext).getInt("programId", 0);
            clientUserName = getPrefs(mContext).getString("clientUserName", "");
            programTitle = getPrefs(mContext).getString("programTitle", "");
            userName = getPrefs(mContext).getString("userName", "");

            // A user counts as present only with a real token and a non-zero userId. The defaults
            // "none" and 0 mean signed out.
            hasUser = !token.equals("none") && userId != 0;

        } catch (Exception e) {
            Log.e("Exception", "Load user failed: " + e.toString());
            hasUser = false;
        }
        return hasUser;
    }

    /**
     * Clears only the stored login values. The fields of this object keep their old values.
     * Returns the intent for the auth screen and leaves starting it to the caller.
     */
    public Intent resetAndReauth() {
        SharedPreferences.Editor edit = getPrefs(mContext).edit();
        edit.putInt("userId", 0);
        edit.putInt("clientId", 0);
        edit.putInt("trainerId", 0);
        edit.putString("token", "none");
        edit.putString("firstLaunch", "first");
        edit.putString("clientUserName", "");
        // commit() writes synchronously, so the reset is on disk before sign-out and
        // re-authentication begin.
        edit.commit();

        FirebaseAuth.getInstance().signOut();

        return new Intent(mContext, Authenticate.class);
    }

    /**
     * True only when a positive stored version code equals the installed one. Any lookup failure
     * gives false.
     */
    public Boolean hasLoggedInThisVersion() {
        Boolean hasLoggedIn = false;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            int verCode = pInfo.versionCode;

            int lastVerCode= getPrefs(mContext).getInt("versionCode", 0);
            if (lastVerCode > 0 && lastVerCode == verCode) {
                hasLoggedIn = true;
            }
        } catch (Exception e) {
            hasLoggedIn = false;
        }
        return hasLoggedIn;
    }


    public void saveLastLoggedInVersionCode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            int verCode = pInfo.versionCode;

            SharedPreferences.Editor edit = getPrefs(mContext).edit();
            edit.putInt("versionCode", verCode);
            edit.apply();
        } catch (Exception e) { }
    }
}
