package ru.lansatia.dto;

/**
 * One entry of the app log: its kind, time and text.
 */
public class LoggerDto {
    private final String type;
    private final String date;
    private final String value;

    /**
     * All three values are set here and never change.
     */
    public LoggerDto(String type, String date, String value) {
        this.type = type;
        this.date = date;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
