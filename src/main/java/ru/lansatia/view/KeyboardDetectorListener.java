package ru.lansatia.view;

/**
 * Declares no methods, so it gives implementers only a shared type.
 */
public interface KeyboardDetectorListener {
}
