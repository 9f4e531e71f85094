/*
 * An empty final class: it declares no fields or methods.
 */
package com.jalnetro.networkqueue;

public final class QueueConfig {
}
