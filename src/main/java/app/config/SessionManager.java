package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.model.BaseUser;

import com.google.gson.Gson;

/**
 * The signed-in user, kept in preferences. Sign-in itself is not part of the app: setCurrentUser
 * stores a user (null signs out) and getCurrentUser returns null while nobody is signed in.
 * BaseUser.getCurrentUser reads the same stored user.
 */
public class SessionManager extends BaseUser {
    private static final String PREFS = "session";
    private static final String KEY_USER = "current_user";

    public SessionManager() {
    }

    private static SharedPreferences preferences() {
        return AppSettings.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static <T extends BaseUser> T readUser(Class<T> type) {
        String json = preferences().getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static SessionManager getCurrentUser() {
        return readUser(SessionManager.class);
    }

    public static void setCurrentUser(SessionManager user) {
        SharedPreferences.Editor editor = preferences().edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        editor.apply();
    }
}
