package ru.lansatia.network.parser;

import java.io.Serializable;

/**
 * Абстрактный парсер.
 */
public interface Parser extends Serializable {
}
