/*
 * Order event for setTrackingOrder; it has no fields.
 */
package com.galvafen.bq.entity;

public class TrackingOrder {
}
