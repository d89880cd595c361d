/*
 * Empty class with no fields or methods.
 */
package com.norletor.smartink;

public class DataBindingTriggerClass {
}
