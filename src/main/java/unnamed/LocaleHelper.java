/*
 * Builds a language-country tag. The language comes from the ymk_lang string resource, not from
 * the locale, and the country from the current configuration locale; "ru" and "RU" are used when
 * either is empty. For example, "en" with country "US" gives "en-US".
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

import ru.yandex.yandexmapkit.R;

public final class LocaleHelper
{
    public static String getLocaleTag(Context context)
    {
        StringBuilder builder = new StringBuilder();
        Locale newLocale = context.getResources().getConfiguration().locale;

        String newLanguage = context.getString(R.string.ymk_lang);
        if ((newLanguage == null) || (newLanguage.length() == 0))
            newLanguage = "ru";
        builder.append(newLanguage).append("-");

        String newCountry = newLocale.getCountry();
        if ((newCountry == null) || (newCountry.length() == 0))
            newCountry = "RU";
        builder.append(newCountry);

        return builder.toString();
    }
}
