/*
 * Declares no methods; MessagesAdapter receives an instance and stores it.
 */
package ru.lansatia.adapters;

public interface MessageListener {
}
