/*
 * Declares no methods; TimePicker only keeps the instance it is given.
 */
package ru.lansatia.view;

public interface TimePickerListener {
}
