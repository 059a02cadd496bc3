// Stand-in for DataFixerUpper (not the real library): reads a value from some format.
package com.mojang.serialization;

public interface Decoder<A> {
  <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
