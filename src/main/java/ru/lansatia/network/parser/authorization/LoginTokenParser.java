/*
 * Finds a six-digit token after a fixed page address inside a URL. Returns "" when the address is
 * not present.
 */
package ru.lansatia.network.parser.authorization;

import com.jalnetro.networkqueue.parser.Parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lansatia.util.DebugLog;

/**
 * Парсер токена из адреса страницы.
 */

public class LoginTokenParser implements Parser<String> {
    /**
     * Must equal the \d{6} count in the pattern, because it sets how many trailing characters of
     * the match are taken.
     */
    public static final int TOKEN_LENGTH = 6;

    private static final String TAG = LoginTokenParser.class.getSimpleName();

    /**
     * @param url адрес страницы.
     * @return токен или пустая строка
     */
    @Override
    public String parse(final String url) {
        String token = "";

        final Pattern pattern = Pattern.compile("(http://api.service.example/v1/account/gotoplay#\\d{6})");
        final Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            int end = matcher.end();
            // The match ends with the digits, so its last TOKEN_LENGTH characters are the token.
            // For example, a match ending at index 40 gives substring(34, 40).
            token = url.substring(end - TOKEN_LENGTH, end);
        }

        DebugLog.debug();

        return token;
    }
}
