/*
 * Holds an int bit mask, starting with its low 23 bits set, plus disabled and paused switches;
 * setBits and clearBits edit the mask, and the query methods test it against fixed bit groups.
 */
package welvevia.android.bullseyegame;

import java.io.Serializable;

public class FlagSet implements Serializable {

	private int mask = 0x7fffff;
	private boolean disabled = false;

	private boolean paused = false;

	FlagSet() {}

	/** True when none of the given flags are set in the mask. */
	private boolean hasNoneOf(int flags) {
		// Complementing the mask sets exactly its clear bits; e.g. mask 0b0110 with flags 0b0011
		// gives 0b0001, which is not equal to flags, so the result is false.
		return (~mask & flags) == flags;
	}
	
	private boolean matchesGroupA(int flags) {
		return (flags & (0xf814)) != 0;
	}

	private boolean matchesGroupB(int flags) {
		return (flags & (0x200203)) != 0;
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isActive() {
		return !disabled && hasNoneOf(0xf814);
	}
	public boolean hasFlags(int flags) {
		// A request needs at least one of its bits still in the mask, and then passes only while
		// paused or if it overlaps either fixed group.
		boolean result = (mask & flags) != 0;
		if (result) {
			result = isPaused() || matchesGroupA(flags) || matchesGroupB(flags); 
		}
		return result;
	}
	
	public void setBits(int on) {
		mask = mask | on;
	}
	public boolean isIdle() {
		return !disabled && hasNoneOf(0x4004);
	}
	public void clearBits(int off) {
		mask = ~off & mask;
	}
	public boolean isPaused() {
		return paused;
	}
	public boolean isComplete() {
		return hasFlags(0x3dfffc);
	}
	public void disable() {
		disabled = true;
	}
}
