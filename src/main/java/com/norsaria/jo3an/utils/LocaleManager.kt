/*
 * Stores the app's chosen language in the default shared preferences under "LANGUAGE_KEY", with
 * "ar" when nothing is stored, and applies it to a Context's resources. setLocale applies the
 * stored language, while setNewLocale stores a new one first and then applies it. Both return the
 * Context that callers must use from then on, because on newer API levels it is a new
 * configuration context rather than the one passed in. getLocale and getCurrentLocale read back
 * the first locale of a configuration.
 */
package com.norsaria.jo3an.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager

import java.util.Locale

object LocaleManager {
    var dLocale: Locale? = null

    fun setLocale(c: Context): Context {
        return updateResources(c, getLanguage(c))
    }

    fun setNewLocale(c: Context, language: String): Context {
        persistLanguage(c, language)
        return updateResources(c, language)
    }

    fun getLanguage(c: Context): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(c)
        return preferences.getString("LANGUAGE_KEY", "ar").toString()
    }

    private fun persistLanguage(c: Context, language: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(c)
        // commit() writes synchronously and blocks until the value is saved, unlike apply().
        preferences.edit().putString("LANGUAGE_KEY", language).commit()
    }

    private fun updateResources(baseContext: Context, language: String): Context {
        var context = baseContext
        val locale = Locale(language)
        // Changing the JVM-wide default locale makes locale-sensitive formatting elsewhere in the
        // process follow the chosen language too.
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res?.configuration)
        // From API 24 (N), the locale goes into a copied Configuration and a new Context is
        // returned. On older levels, the shared Resources are updated in place and the passed-in
        // context is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
            context = context.createConfigurationContext(config)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            val locale1 = Locale(language)
            Locale.setDefault(locale1)
            val resources = context.resources
            val configuration: Configuration? = resources.configuration
            configuration!!.setLocale(locale1)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } else {
            config.locale = locale
            res?.updateConfiguration(config, res.displayMetrics)
        }
        return context
    }

    fun getLocale(res: Resources): Locale {
        val config = res.getConfiguration()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else config.locale
    }

    fun getCurrentLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context.getResources().getConfiguration().locales.get(0)
        else
            context.getResources().getConfiguration().locale
    }
}
