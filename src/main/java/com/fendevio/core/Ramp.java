/*
 * Animates a double value over millisecond timestamps in one of three modes. After set it trends
 * toward a target. After cycle it swings between two endpoints a number of times and then trends
 * toward a target. After pattern it emits a bit pattern as timed pulses. Callers pick a mode, then
 * call update with successive timestamps; update advances from the last stored time, writes
 * current and reports whether it changed. A TransferFunction supplies the phase arithmetic and
 * speeds for cycling, and patternMsb >= 0 sends update down the pattern path instead.
 */
package com.fendevio.core;

import java.util.Locale;

public class Ramp {

	/**
	 * Phase arithmetic used by updateCycle: a phase counts milliseconds within one cycle, and Ramp
	 * passes phase -1 while no cycle is running.
	 */
	public interface TransferFunction {

		int incrementPhaseOverDuration(int phase, long duration);

		long durationUntilNextPhaseTransition(int phase);

		double nextEndpointAtPhase(int phase, double from, double to);

		double velocityAtPhase(int phase, double velocity);

	}

	/**
	 * Treats a cycle as four consecutive segments of the given millisecond lengths: ramp to the
	 * second endpoint, hold, ramp back, hold; the period is their sum.
	 */
	public static class SimpleToggleTransferFunction implements TransferFunction {

		public final int rampUp;
		public final int holdUp;
		public final int rampDown;
		public final int holdDown;

		public SimpleToggleTransferFunction(int rampUp, int holdUp, int rampDown, int holdDown) {
			this.rampUp = rampUp;
			this.holdUp = holdUp;
			this.rampDown = rampDown;
			this.holdDown = holdDown;
		}

		/**
		 * Returns the per-millisecond speed that covers amount within the current ramp segment,
		 * and zero during either hold; e.g. rampUp 200 and amount 1.0 give 0.005. Outside a cycle
		 * the divisor is the mean ramp length, so rampUp 100 and rampDown 200 make a distance of
		 * 1.0 take 150 ms.
		 */
		@Override
		public double velocityAtPhase(int phase, double amount) {
			double divisor;
			if (amount == 0.0) {
				return 0.0;
			} else if (phase < 0) {
				divisor = (double)(rampUp + rampDown) / 2.0;
			} else if (phase < rampUp) {
				divisor = (double)rampUp;
			} else if (phase < (rampUp + holdUp)) {
				return 0.0;
			} else if (phase < (rampUp + holdUp + rampDown)) {
				divisor = (double)rampDown;
			} else {
				return 0.0;
			}
			return amount / divisor;
		}

		@Override
		public double nextEndpointAtPhase(int phase, double a, double b) {
			// During ramp-up and hold-up the value heads for b, the second endpoint; in the later
			// segments it heads back to a.
			if (phase < (rampUp + holdUp)) {
				return b;
			} else {
				return a;
			}
		}

		/**
		 * Wraps into one period; e.g. with segments 100, 50, 100, 50 the period is 300, so phase
		 * 280 plus 40 ms gives 20.
		 */
		@Override
		public int incrementPhaseOverDuration(int phase, long duration) {
			return (int)((phase + duration) % (rampUp + holdUp + rampDown + holdDown));
		}

		/**
		 * Counts milliseconds to the end of the segment containing phase, skipping zero-length
		 * segments; with segments 100, 50, 100, 50, phase 120 lies in hold-up and gets 150 - 120 =
		 * 30.
		 */
		@Override
		public long durationUntilNextPhaseTransition(int phase) {
			int divisor;
			if (phase < 0) {
				return 0;
			} else if (rampUp > 0 && phase < rampUp) {
				divisor = rampUp;
			} else if (holdUp > 0 && phase < (rampUp + holdUp)) {
				divisor = (rampUp + holdUp);
			} else if (rampDown > 0 && phase < (rampUp + holdUp + rampDown)) {
				divisor = (rampUp + holdUp + rampDown);
			} else if (holdDown > 0 && phase < (rampUp + holdUp + rampDown + holdDown)) {
				divisor = (rampUp + holdUp + rampDown + holdDown);
			} else {
				return 0;
			}
			return (divisor - phase);
		}

	}

	public double current;
	public TransferFunction transferFunction;
	/**
	 * Start value of the current leg; speeds come from the distance between it and the leg's
	 * endpoint, so each leg takes one ramp's duration whatever its size.
	 */
	private double previous;
	private double target;
	private long time;
	/**
	 * Remaining cycles: a negative count cycles without end, and zero means trend to target. In
	 * pattern mode it is only read for the end time and by toString.
	 */
	private int cycleCount;
	/**
	 * Milliseconds into the cycle, or -1 after set, while approaching cycleFrom, or once the
	 * cycles run out.
	 */
	private int cyclePhase;
	private double cycleFrom;
	private double cycleTo;
	private int patternBits;
	/**
	 * Index of the highest pattern bit; -1 disables pattern mode.
	 */
	private int patternMsb;
	private long patternStart;
	private double patternSign;
	/**
	 * -1 means the pattern repeats without end.
	 */
	private long patternEnd;

	public Ramp(TransferFunction transferFunction, double current, long time) {
		this.current = current;
		this.transferFunction = transferFunction;
		this.previous = current;
		this.target = current;
		this.time = time;
		this.cycleCount = 0;
		this.cyclePhase = 0;
		this.cycleFrom = Double.NaN;
		this.cycleTo = Double.NaN;
		this.patternBits = 0;
		this.patternMsb = -1;
		this.patternStart = -1;
		this.patternSign = -1.0;
		this.patternEnd = -1;
	}

	/**
	 * Starts a fresh leg toward value from wherever current stands; phase -1 makes the speed use
	 * the mean ramp length.
	 */
	public void set(double value, long time) {
		this.previous = current;
		this.target = value;
		this.time = time;
		this.cycleCount = 0;
		this.cyclePhase = -1;
		this.cycleFrom = Double.NaN;
		this.cycleTo = Double.NaN;
		this.patternBits = 0;
		this.patternMsb = -1;
		this.patternStart = -1;
		this.patternEnd = -1;
	}

	/**
	 * When current already equals from, cycling begins at phase 0; otherwise updateCycle first
	 * approaches from at ramp-up speed.
	 */
	public void cycle(int count, double from, double to, double target, long time) {
		this.previous = current;
		this.cycleCount = count;
		this.cycleFrom = from;
		this.cycleTo = to;
		this.target = target;
		this.time = time;
		if (from != current) {
			this.cyclePhase = -1;
		} else {
			this.cyclePhase = 0;
		}
		this.patternBits = 0;
		this.patternMsb = -1;
		this.patternStart = -1;
		this.patternSign = -1.0;
		this.patternEnd = -1;
	}

	/**
	 * Each cycle takes msb + 2 one-second slots, so msb 3 with two cycles ends 2 * 1000 * 5 =
	 * 10000 ms after startTime; a negative count never ends.
	 */
	public void pattern(int cycleCount, int bits, int msb, long startTime, double sign) {
		set(0.0, startTime);
		// Forced to 0 here because set only changes the target, not the current value.
		current = 0.0;
		this.cycleCount = cycleCount;
		this.patternBits = bits;
		this.patternMsb = msb;
		this.patternStart = startTime;
		this.patternSign = sign;
		if (cycleCount < 0) {
			patternEnd = -1;
		} else {
			patternEnd = startTime + cycleCount * 1000 * (msb + 2);
		}
	}

	public boolean update(long time) {
		if (patternMsb >= 0) {
			return updatePattern(time);
		} else {
			return updateCycle(time);
		}
	}

	private boolean updatePattern(long time) {

		long overall = (time - patternStart);
		this.time = time;

		// After the end time the value drops to zero once, and later calls report no change.
		if (patternEnd > 0 && time >= patternEnd) {
			if (current != 0.0) {
				current = 0.0;
				return true;
			} else {
				return false;
			}
		}

		// Each second is one slot: the first slot of a cycle is a pause,
		// then one slot per bit (a 0 bit is one pulse, a 1 bit two pulses).
		int bit = ((int)(overall / 1000L)) % (patternMsb + 2);
		int millis = (int)(overall % 1000L);

		if (bit == 0) {
			target = 0.0;
		} else {
			bit -= 1;
			// Bits are read from patternMsb downward; e.g. msb 3 and bits 0b1010 give slot 1 a one
			// (two pulses) and slot 2 a zero (one pulse).
			if (((patternBits >> (patternMsb - bit)) & 1) == 0) {
				// Zero bit: rise over 300 to 400 ms, hold full until 600, fall back by 700.
				if (millis < 300) {
					target = 0.0;
				} else if (millis < 400) {
					target = (double)(millis - 300) / 100.0;
				} else if (millis < 600) {
					target = 1.0;
				} else if (millis < 700) {
					target = (double)(700 - millis) / 100.0;
				} else {
					target = 0.0;
				}
			} else {
				// One bit: two shorter pulses, 200 to 500 ms and 600 to 900 ms, each with 100 ms
				// edges.
				if (millis < 200) {
					target = 0.0;
				} else if (millis < 300) {
					target = (double)(millis - 200) / 100.0;
				} else if (millis < 400) {
					target = 1.0;
				} else if (millis < 500) {
					target = (double)(500 - millis) / 100.0;
				} else if (millis < 600) {
					target = 0.0;
				} else if (millis < 700) {
					target = (double)(millis - 600) / 100.0;
				} else if (millis < 800) {
					target = 1.0;
				} else if (millis < 900) {
					target = (double)(900 - millis) / 100.0;
				} else {
					target = 0.0;
				}
			}
		}

		// sign scales the whole waveform, so -1.0 gives negative pulses.
		target *= patternSign;
		if (target != current) {
			current = target;
			return true;
		} else {
			return false;
		}

	}

	private boolean updateCycle(long time) {

		long duration = time - this.time;
		this.time = time;

		double from;
		double to;

		double updated = current;

		if (cycleCount != 0) {

			if (cyclePhase >= 0) {

				// Walks segment by segment, so a long gap between updates crosses several phase
				// boundaries in order.
				while (duration > 0) {

					long maxDelta = transferFunction.durationUntilNextPhaseTransition(cyclePhase);
					long delta = Math.min(maxDelta, duration);

					from = transferFunction.nextEndpointAtPhase(cyclePhase, cycleFrom, cycleTo);
					double velocityFrom = transferFunction.velocityAtPhase(cyclePhase, Math.abs(from - previous));

					cyclePhase = transferFunction.incrementPhaseOverDuration(cyclePhase, delta);

					to = transferFunction.nextEndpointAtPhase(cyclePhase, cycleFrom, cycleTo);
	                double velocityTo = transferFunction.velocityAtPhase(cyclePhase, Math.abs(to - previous));

					// Takes the larger speed of the old and new phase, so a step ending at a hold
					// boundary still moves at ramp speed.
					updated = step(updated, to, Math.max(velocityFrom, velocityTo), delta);

					// A completed segment snaps to its endpoint and starts the next leg there, so
					// rounding drift does not carry over.
					if (delta == maxDelta) {
						previous = from;
						updated = from;
					}

					duration -= delta;

					// Wrapping to phase 0 ends one cycle; negative counts are never decremented,
					// and reaching zero leaves the rest of duration to the target block below.
					if (cyclePhase == 0 && cycleCount > 0) {
						cycleCount -= 1;
						if (cycleCount == 0) {
							cyclePhase = -1;
							break;
						}
					}

				}

			} else {

				// Approach leg: time left over after reaching cycleFrom is not carried into the
				// cycle on this call.
				from = cycleFrom;
				double velocity = transferFunction.velocityAtPhase(0, Math.abs(from - previous));
				updated = step(updated, from, velocity, duration);
				if (updated == cycleFrom) {
					cyclePhase = 0;
					previous = from;
				}

			}

		}

		// Runs after set and after the cycles finish; previous moves to target only once it is
		// reached, so the speed stays fixed through the leg.
		if (cycleCount == 0 && updated != target) {
        	double velocity = transferFunction.velocityAtPhase(cyclePhase, Math.abs(target - previous));
        	updated = step(updated, target, velocity, duration);
        	if (updated == target) {
        		previous = target;
        	}
		}

		if (current != updated) {
			current = updated;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Text depends on the mode; pattern mode shows the cycleCount it was given, since
	 * updatePattern never decrements it.
	 */
	@Override
	public String toString() {
		if (patternMsb >= 0) {
			if (cycleCount > 0) {
				return String.format(Locale.ROOT, "At %s, printing bit pattern %s with %d cycle(s) to go", Numbers.toString(current), Bits.toString(patternBits, patternMsb), cycleCount);
			} else {
				return String.format(Locale.ROOT, "At %s, printing bit pattern %s", Numbers.toString(current), Bits.toString(patternBits, patternMsb));
			}
		} else if (cycleCount > 0) {
			return String.format(Locale.ROOT, "At %s, cycling between [%s, %s] at phase %d with %d cycle(s) to go", Numbers.toString(current), Numbers.toString(cycleFrom), Numbers.toString(cycleTo), cyclePhase, cycleCount);
		} else {
			return String.format(Locale.ROOT, "At %s, trending towards %s", Numbers.toString(current), Numbers.toString(target));
		}
	}

	/**
	 * Moves value toward target by velocity * durationMillis and clamps so it never overshoots;
	 * e.g. 0 toward 1 at 0.01 for 150 ms gives 1.0, not 1.5.
	 */
	private static double step(double value, double target, double velocity, long durationMillis) {
		double step = (velocity * durationMillis);
		if (value < target) {
			value += step;
			if (value > target) {
				value = target;
			}
		} else if (value > target) {
			value -= step;
			if (value < target) {
				value = target;
			}
		}
		return value;
	}

}
