package com.galvafen.sdk.entity;

import java.io.Serializable;

/**
 * Base of the SDK's data beans.
 */
public class BaseEntity implements Serializable {
}
