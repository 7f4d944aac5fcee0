/*
 * Two static entry points, taking a context or activity plus strings, that return immediately and
 * have no effect.
 */
package com.cymezo.core.idoctus.account;

import android.app.Activity;
import android.content.Context;

public class IdoctusAccountManager {

   public static void deleteIdoctusAccount(Context context, String authtoken){
      return;
   }

   public static void manageAccounts(Activity act, String accountName, String authtokenType){
      return;
   }
}
