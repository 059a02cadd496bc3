// Stand-in for DataFixerUpper (not the real library): a data format.
package com.mojang.serialization;

/**
 * Empty here; DataFixerUpper's DynamicOps declares the format operations.
 */
public interface DynamicOps<T> {
}
