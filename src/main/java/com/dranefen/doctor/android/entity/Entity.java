/*
 * Empty common base type for several entity classes; it holds no state and adds no behavior.
 */
package com.dranefen.doctor.android.entity;

/**
 * Its implicit no-argument constructor is what Java serialization runs for this non-serializable
 * superclass when a serializable subclass is read back.
 */
public class Entity {
}
