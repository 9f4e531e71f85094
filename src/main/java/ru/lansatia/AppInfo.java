package ru.lansatia;

/**
 * Holds no members; it is an empty final class that cannot be subclassed.
 */
public final class AppInfo {
}
