// Stand-in for DataFixerUpper (not the real library): a value or an error message.
package com.mojang.serialization;

public final class DataResult<R> {
  private final R result;
  private final String error;

  private DataResult(final R result, final String error) {
    this.result = result;
    this.error = error;
  }

  public static <R> DataResult<R> success(final R result) {
    return new DataResult<>(result, null);
  }

  public static <R> DataResult<R> error(final String message) {
    return new DataResult<>(null, message);
  }

  /** The value; an error throws IllegalStateException with its message. */
  public R getOrThrow() {
    if (this.error != null) {
      throw new IllegalStateException(this.error);
    }
    return this.result;
  }
}
