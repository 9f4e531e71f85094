/*
 * Carries three lists of ContentValues rows, for tasks, phones and products. Each list is created
 * empty, so callers can add to it without null checks, and add merges another result into this
 * one.
 */
package ru.lansatia.dto;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class GetTasksResult {
    public List<ContentValues> tasksContentValuesList;
    public List<ContentValues> phonesContentValuesList;
    public List<ContentValues> productsContentValuesList;

    public GetTasksResult() {
        tasksContentValuesList = new ArrayList<>();
        phonesContentValuesList = new ArrayList<>();
        productsContentValuesList = new ArrayList<>();
    }

    /**
     * Добавить другой результат поиска
     *
     * @param getTasksResult {@link GetTasksResult}
     */
    public void add(GetTasksResult getTasksResult) {
        // Appends the other result's rows after this one's and keeps any duplicates. The
        // argument's lists are only read, and a null argument throws NullPointerException.
        tasksContentValuesList.addAll(getTasksResult.tasksContentValuesList);
        phonesContentValuesList.addAll(getTasksResult.phonesContentValuesList);
        productsContentValuesList.addAll(getTasksResult.productsContentValuesList);
    }

}
