/*
 * Answers whether a user is logged in by creating a DatabaseHandler on the given context and
 * asking it.
 */
package com.obsarel.connect2guru.controller;

import android.content.Context;

public class UserProfileStatus {
    public static boolean isUserLogin(Context context)
    {
        DatabaseHandler db = new DatabaseHandler(context);
        return db.isLoginUser();
    }


}
