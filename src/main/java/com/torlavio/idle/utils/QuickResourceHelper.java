package com.torlavio.idle.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Looks resources up by name in the app's own package.
 */
public class QuickResourceHelper {

    public enum ResourceType { ID, DRAWABLE }

    public static int getRes(Context context, ResourceType type, String name) {
        // Locale.ROOT keeps "ID" as "id" in every locale, even Turkish. An unknown name gives 0.
        return context.getResources().getIdentifier(name, type.name().toLowerCase(Locale.ROOT),
                context.getPackageName());
    }
}
