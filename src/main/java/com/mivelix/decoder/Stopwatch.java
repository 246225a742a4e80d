/*
 * Measures elapsed time with System.nanoTime: construction starts it, stop() stores the elapsed
 * nanoseconds, and the getters convert that stored value.
 */
package com.mivelix.decoder;

@SuppressWarnings("unused")
public class Stopwatch
   {
   private long startNanos = -1,stopNanos = -1;

   public Stopwatch()
      {
      this.startNanos = System.nanoTime();
      }

   public void stop()
      {
      this.stopNanos = System.nanoTime() - this.startNanos;
      }
   public void reset()
      {
      this.startNanos = this.stopNanos = System.nanoTime();
      }
   public long getStopNanos()
      {
      return this.stopNanos;
      }
   public long getMillis()
      {
      // Integer division truncates, so 2,500,000 ns gives 2 ms. Before stop() the -1 starting
      // value gives 0.
      return this.stopNanos / 1000000L;
      }
   public long getMicros()
      {
      return this.stopNanos / 1000L;
      }
   }
