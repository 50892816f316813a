package welvevia.android.bullseyegame.logic;

import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.SeededRandom;

/**
 * Bulls-and-cows solver over codes packed as 4-bit cells in an int. Cell i sits at bits 4i..4i+3
 * and holds color index + 1, so 0 marks an unfilled cell. At most eight positions fit in the int.
 */
public class CodeSolver {
	
	/**
	 * Must run before any other call, since every buffer is sized here from the current settings.
	 * The 50-entry candidate pool is kept across setups, but its count restarts at 0.
	 */
	public void setup(SeededRandom random, boolean hinting) {
		GameSettings gameSettings = Registry.settings;
		colors = gameSettings.hardness;
		positions = gameSettings.level;
		
		candidateCount = 0;
		
		longSearch = hinting;
		timeLimitSeconds = hinting?90:40;
		
		allocate();
		
		this.random = random;
	}

	/**
	 * An unfilled cell decodes to -1.
	 */
	public void decodeCode(int code, int[] target) {
		if (target.length<positions) {
			throw new IndexOutOfBoundsException("Array length "+target.length+" isn't large enough for"+positions);
		}
		for (int i=0;i<positions;i++) {
			target[i]=getNibble(code, i)-1;
		}
	}
	
	/**
	 * Sets the hidden code that evaluateGuess scores against. hiddenColors gets bit (color+1) for
	 * each color in it.
	 */
	public void setHiddenCode(int[] colors) {
		if (colors.length<this.positions) {
			throw new IndexOutOfBoundsException("Code length "+colors.length+" isn't large enough for"+this.positions);
		}
		hiddenCode = 0;
		hiddenColors = 0;
		for (int i=0;i<positions;i++) {
			byte nibble = (byte) (colors[i]+1); 
			hiddenCode=setNibble(hiddenCode, i, nibble);
			hiddenColors=setBit(hiddenColors, nibble, 1);
		}
	}
	
	
	private int hiddenCode;
	private int hiddenColors;

	/**
	 * One scored guess. kind is only filled on the scratch copy during solve.
	 */
	class Candidate {
		int code;
		short bulls;
		short cows;
		int kind; // 2-bit field per position: 3 bull, 2 cow, 1 neither
		
		public void copyFrom(Candidate other) {
			this.code = other.code;
			this.bulls = other.bulls;
			this.cows = other.cows;
			this.kind = other.kind;
		}
		
		@Override
		public String toString() {
			String ret="";
			for (int i=0;i<positions;i++) {
				ret+=String.format("%x",getNibble(this.code,i));
			}
			return ret;
		}
		
	}
	
	/**
	 * Counts scored guesses that equal value under mask and have at least count bulls.
	 */
	private int countMasked(int count, int value, int mask) {
		int ret = 0;
		for (int i=0;i<candidateCount;i++) {
			if ((candidates[i].code & mask)==value &&
				 candidates[i].bulls>=count) {
				ret++;
			}
		}	
		return ret;
	}
	
	/**
	 * Counts guesses that put color at position and scored at least one bull.
	 */
	private int countConsistent(int position, byte color) {
		int ret = 0;
		for (int i=0;i<candidateCount;i++) {
			if (getNibble(candidates[i].code,position) == color &&
				candidates[i].bulls>0) {
				ret++;
			}
		}
		return ret;
	}
	
	private boolean conflicts(byte color, int position) {
		// Only in the long search: a color conflicts with a
		// position if a guess that scored bulls but no cows
		// holds this color in any other position
		
		if (!longSearch) return false;
		
		for (int i = 0;i<this.candidateCount;i++) {
			Candidate c = candidates[i];
			if (c.bulls>0 && c.cows==0) {
				for (int j=0;j<positions;j++) {
					if (j==position) continue;
					if (getNibble(c.code, j) == color) return true;
				}
			} 
		} 
		return false;
	}
	
	
	private boolean existsEliminated(byte color, int position) {
		// Find if the candidate pool has an 
		// eliminated color in the given position
		for (int i=0;i<candidateCount;i++) {
			if (getNibble(candidates[i].code,position) == color &&
				candidates[i].bulls==0) {
				return true;
			}
		}
		return false;
	}
	

	private Candidate[] candidates = null;
	private final Candidate scratch = new Candidate();
	private int candidateCount;

	
	private int maxCount;
	private int tmpCount;
	
	private int[] resultBuffer;
	private int resultCount;
	
	private int storedCount;
	private int storeLimit;
	
	private int[] solutions = null;
	private int solutionCount;
	private int bestCode;
	private int[] tmpCodes = null;
	private int[] storedCodes=null;

	private byte getNibble(int v, int cell) {
		// Nibble is the 4 bits that
		// store the color position value
		// The code can be thought of as
		// N x 4-bit cells. Each codes the
		// color placed in this position 
		return (byte)((v>>>(cell*4)) & 0xF);
	}

	private int setNibble(int v,int cell,byte color) {
		// Set the (color code value) in the given position
		
		int offs = cell * 4;
		return  (v & ~(0xf<<offs)) |
				((color&0xF)<<offs);
	}

	private boolean isBitSet(int v,int b) {
		return (v & (1<<b)) != 0;
	}
	
	private int setBit(int v,int b,int on) {
		return ((v & ~(1<<b))|(on<<b));
	}

	/**
	 * Example: colors=6 with bits 2 and 5 set appends 5 first, then 2, giving 0x52. Reading from
	 * the low nibble therefore yields colors in ascending order, and a zero nibble ends the list.
	 * Bit 0 is never packed.
	 */
	private long packNibbles(int mask) {
		// Pack the set colors into nibbles, highest color first
		
		long ret = 0;
		for (int cell=colors;cell>0;--cell) {
			if (isBitSet(mask, cell)) {
				ret = (ret<<4)|cell;
			}
		}	
		return ret;
	}

	private int getCellState(int code,int cell) {
		// We pack 2 bit per cell for code position
		// in order -> cell code is between 0 to 3
		return (code >>> (cell<<1)) & 0x3;
	}
	
	private int setCellState(int v,int cell, int on) {
		int offs = cell << 1;
		return (v & ~(0x3<<offs))|((on&0x3)<<offs);
	}

	
	/**
	 * Bit 0 stays set unless a guess holds nibble 0. That keeps unfilled cells (nibble 0)
	 * replaceable in pruneSearch.
	 */
	private int commonMask() {
		
		int ret=0xFFFFFFFF;
		
		// Clear the colors used by guesses that
		// scored neither bulls nor cows
		
		for (int i=0;i<candidateCount;i++) {
			Candidate c  = candidates[i];
			if (c.bulls>0 || c.cows>0) continue;
			for (int j=0;j<positions;j++) {
				ret = setBit (ret, getNibble(c.code, j), 0);
			}
		}	
		
		// possible remaining bits
		return ret;
	}
	
	/**
	 * Prefers stored codes that agree with best on the positions most often confirmed by
	 * bull-scoring guesses. It falls back to a random stored code when that template is weakly
	 * backed or no stored code fits it.
	 */
	private int chooseGuess(Candidate best) {
		
		// Find the highest number of bull-scoring guesses that
		// share a color in the same position with the best one
		
		int maxHits = 0;
		for (int i=0;i<positions;i++) {
			maxHits = Math.max(countConsistent(i,getNibble(best.code, i)), maxHits);
		}
		
		// Build a template of the positions reaching that number
		int filter = 0;
		int code = 0;
		int count = 0;
		for (int i=0;i<positions;i++) {
			byte color= getNibble(best.code, i);
			if (countConsistent(i,color)==maxHits) {
				code = setNibble(code, i, color);
				filter = filter | (0xF<<(i*4));
				count++;
			}
		}
		
		if (filter==0) {
			return storedCodes[random.nextBounded(storedCount)];
		} else if (countMasked(count, code, filter)<3) {
			return storedCodes[random.nextBounded(storedCount)];
		}
		
		int matching = 0;
		for (int i=0;i<storedCount;i++) {
			if ((storedCodes[i]&filter)==code) {
				matching++;
			}
		}
		
		int choice = -1;
		if (matching == 0) {
			choice = random.nextBounded(storedCount);
			return storedCodes[choice];
		} else {
			// Return a random stored code matching the template
			
			choice = random.nextBounded(matching);
			matching = 0;
			for (int i=0;i<storedCount;i++) {
				if ((storedCodes[i]&filter)==code) {
					if (choice==matching) {
						return storedCodes[i];
					}
					matching++;
				}
			}
		}
		
		return -1;
		
	}
	
	private boolean containsCode(int code) {
		for (int i=0;i<candidateCount;i++) {
			if ( candidates[i].code == code) return true;
		}
		return false;
	}
	
	private boolean longSearch = false;
	private int timeLimitSeconds = 0;
	
	/**
	 * Each cell gets the picked value + 1, so no cell is left 0.
	 */
	private int initialGuess() {
		int[] choice = Shuffle.pickDistinct(colors, this.positions, random);
		int ret = 0;
		for (int i=0;i<choice.length;i++) {
			ret=setNibble(ret, i, (byte)(choice[i]+1));
		}
		return ret;
	}
	
	private SeededRandom random = null;	
	/**
	 * layout is a bull/cow layout from enumerateSolutions, not a color code. Its colors come
	 * from bestCode, the best guess. The layout is rejected when an earlier guess contradicts it.
	 */
	private boolean isConsistent(int layout) {
		
		// Candidate may be part of
		// final solution. Prove that is so

		int rejectMask = 0; int rejectCount = 0;
		for (int i=0;i<positions;i++) {
			if (getCellState(layout, i)!=1) {
				byte color = getNibble(bestCode, i);	
				rejectMask = setBit(rejectMask, color, 1);
				rejectCount++;
			}
		}
		
		int strictMask = 0;
		int strict = 0;int strictCount=0;
		
		// Collect the colors fixed as bulls
		// and the mask of their positions
		
		for (int i=0;i<positions;i++) {
			if (getCellState(layout, i) == 3) {
				byte color = getNibble(bestCode, i);
				strict = setNibble(strict, i, color);
				strictMask = setNibble(strictMask, i, (byte)0xF);
				strictCount++;
			}
		}		
		
		for (int i=0;i<candidateCount;i++) {
			Candidate m = this.candidates[i];
			if (m.cows+m.bulls<rejectCount) {
				// a guess with fewer hits can not hold
				// all the colors this candidate needs
				
				int count=0;
				for (int j=0;j<positions;j++) {
					if (isBitSet(rejectMask, getNibble(m.code, j))) count++;
				}
				// m holds every color the layout claims is in the code, yet scored fewer hits than
				// there are such colors.
				if (count==rejectCount) { 
					return false;
				}
				
			}
			if (longSearch) {
				// m matches every claimed bull cell but scored fewer bulls than the layout claims.
				if (m.bulls<strictCount &&
						(m.code & strictMask) == strict) {
					return false;
				}
			}
		}
		
		// Got here,
		return true;
	}
	
	public boolean isStopped() {
		return this.stopped;
	}
	
	/**
	 * Expands one layout into full codes. Bull cells keep their color in place, collectCodes
	 * spreads the cow colors over open cells, and pruneSearch fills what is left from dormant
	 * colors.
	 */
	private void processCandidate(Candidate candidate) {
		int dormant = commonMask();
		
		int bullCode = 0;
		// Bit 0 is a sentinel: collectCodes treats nibble-0 cells as open, and codeBits==1 means
		// the layout has no cows.
		int codeBits = 1;
		for (int j=0;j<positions;j++) {
			byte color = getNibble(candidate.code,j);
			int state = getCellState(candidate.kind,j);
			if (state == 3) {
				dormant = setBit(dormant, color, 0);
				bullCode = setNibble(bullCode, j, color);
			} else if (state == 2) {
				dormant = setBit(dormant, color, 0);
				codeBits = setBit(codeBits, color, 1);
			} else if (state == 1) {
				dormant = setBit(dormant, color, 0);
			}
		}
		// Together with the loop above this clears every color bit 1..colors. pruneSearch then
		// gets an empty stash and keeps only codes with no open cell.
		if (candidate.bulls + candidate.cows == positions) {
			
			// All colors of the code are in this guess:
			// drop the colors it does not hold
			
			for (byte color=1;color<=this.colors;color++) {
				if (!existsMatch(candidate.code, color)) {
					dormant = setBit(dormant, color, 0);
				}
			}
			
		}
		
		tmpCount = 0; 
		if (codeBits==1) {
			tmpCodes[tmpCount++] = bullCode;
		} else {
			collectCodes((int)packNibbles(codeBits),codeBits,0,bullCode,0);
		}
		
		long stash = packNibbles(dormant);
		for (int i=0;i<tmpCount;i++) {
			// resultBuffer is a hard cap; once it is full, the remaining partial codes are
			// dropped.
			if (resultCount==resultBuffer.length) break;
			if (!alreadyFound(tmpCodes[i])) {
				resultBuffer[resultCount++] = this.tmpCodes[i];
				pruneSearch(stash, dormant, 0,this.tmpCodes[i],0);
			}
		}
	}
	
	/**
	 * bestCode holds the best guess's code, not the hidden code.
	 */
	private void solve(Candidate candidate) {
		
		this.bestCode = candidate.code;
		solutionCount = 0;

		enumerateSolutions(candidate.bulls,candidate.cows,0,0);
		
		// Works on the scratch copy so that setting kind per layout leaves the stored guess
		// untouched.
		final Candidate copy = this.scratch; 
		copy.copyFrom(candidate);
		
		long startTime = System.currentTimeMillis();
		this.storedCount = storeLimit = 0;
		
		this.resultCount = 0;
		for (int i=0;i<solutionCount;i++) {

			copy.kind = solutions[i];
			
			// When the code space exceeds storedCodes (262144 entries), each layout gets an equal
			// slice: with 4 layouts the limit grows 65536, 131072, and so on. Otherwise the limit
			// is maxCount, the array's length.
			int apply = maxCount;
			if (maxCount > 262144) {
				apply = storeLimit + 262144/solutionCount;
			}
			this.storeLimit = apply;

			processCandidate(copy);

			// Time and stop are checked only between layouts, so one layout's expansion always
			// finishes. The limit is 40 s, or 90 s when hinting.
			if ((int)(System.currentTimeMillis()-startTime)>timeLimitSeconds*1000 ||
				this.stopped)			break;
		}
	
	}
	
	private boolean existsMatch(int code, byte color) {
		for (int i=0;i<positions;i++) {
			if (getNibble(code,i)==color) return true;
		}
		return false;
	}


	/**
	 * Tries each unused cow color in each open cell, and also tries leaving the cell open. A code
	 * is kept only when used holds every cow color, with bit 0 ignored.
	 */
	private void collectCodes(int packed,int codeBits,int used,int code,int pos) {
		
		if (pos == this.positions) {
			if (used>>>1 == codeBits>>>1) this.tmpCodes[tmpCount++] = code;
		} else {
			if (isBitSet(codeBits, getNibble(code, pos))) {
				collectCodes(packed, codeBits, used, code, pos+1);
				
				for (int i=packed&0xF,m=packed>>>4;i!=0;i=m&0xF,m>>>=4) {
					if (isBitSet(used,i)) continue;
					if (existsEliminated((byte)i,pos)) continue;
					if (!conflicts((byte)i,pos)) {
						used = setBit(used, i, 1);
						int next = setNibble(code,pos,(byte)i);
						collectCodes(packed,codeBits,used,next,pos+1);
						used = setBit(used, i, 0);
					}
				}
				
			} else {
				collectCodes(packed, codeBits, used, code, pos+1);
			}
		}
		
	}
	
	
	private void enumerateSolutions(int bulls,int cows,int code, int index) {
		// Spread the bulls (3) and cows (2) over the positions,
		// the rest are marked as neither (1)
		if (index==positions) {
			if (bulls==0 && 
				cows==0 &&
				isConsistent(code)) {
				this.solutions[solutionCount++] = code;
			}
			return;
		}
		if (bulls>0) {
			int next = setCellState(code, index, 3);
			enumerateSolutions(bulls-1,cows,next, index+1);
			// Reset the cell to neither so the next branch starts from a clean cell.
			code=setCellState(next, index, 1);
		}
		if (cows>0) {
			int next = setCellState(code, index, 2);
			enumerateSolutions(bulls,cows-1,next, index+1);
			code=setCellState(next, index, 1);
		}
		enumerateSolutions(bulls,cows,setCellState(code, index, 1), index+1);
	}
	

	/**
	 * fillers is the packed filler list, replaceable the mask of replaceable cell values, and
	 * used the fillers already used in this code. Returns false once storedCodes reaches storeLimit,
	 * which unwinds the whole search. Codes equal to an evaluated guess are skipped without
	 * counting.
	 */
	private boolean pruneSearch(long fillers,int replaceable,int used,int code,int pos) {

		if (pos==this.positions) {
			if (!containsCode(code)) {
				if (this.storedCount==this.storeLimit) return false;
				storedCodes[this.storedCount++] = code;
			}
			return true;
		}
		
		if (isBitSet(replaceable, getNibble(code, pos))) {
			long rest = fillers>>>4;
			for (int i=(int)(fillers&0xF);i!=0;i=(int)(rest&0xF),rest>>>=4) {
				
				if (isBitSet(used,i)) continue;
				if (existsEliminated((byte)i,pos)) continue;
				used = setBit(used, i, 1);
				int next = setNibble(code,pos,(byte)i);
				if (!pruneSearch(fillers,replaceable,used,next,pos+1)) {
					return false;
				}
				used = setBit(used, i, 0);

			}	
		} else {
			if (!pruneSearch(fillers,replaceable,used,code,pos+1)) {
				return false;
			}
		}
				
		return true;
	}

	
	/**
	 * A bull weighs twice a cow, and >= lets ties go to the later guess. Returns null when there
	 * are no guesses.
	 */
	private Candidate pickBestCandidate() {
		Candidate ret = null; int max=-1;
		for (int i=0;i<candidateCount;i++) {
			Candidate c = candidates[i];
			int seen = c.bulls * 2 + c.cows;
			if (seen>=max) {
				ret = c;
				max = seen;
			}
		}
		return ret;
	}
	
	private volatile boolean stopped = false;
	private int colors;
	private int positions;
	
	/**
	 * Scores guess against the hidden code from setHiddenCode, where a cow is a hidden color at
	 * another position. The pool never grows, so a 51st guess throws. Returns true on all bulls.
	 */
	public boolean addCandidate(int guess) {
		
		Candidate c = candidates[candidateCount];
		boolean ret =false;
		int cows = 0; int bulls = 0;
		for (int i=0;i<positions;i++) {

			byte color = getNibble(guess, i);
			if (color == getNibble(this.hiddenCode, i)) {
				bulls++;
			} else if (isBitSet(this.hiddenColors,color)){
				cows++;
			}
		}

		candidateCount++;
		c.code = guess;
		c.bulls = (short)bulls;
		c.cows = (short)cows;
		if (bulls==positions) {
			ret = true;
		}

		return ret;
	}
	
	
	private boolean alreadyFound(int code) {
		for (int i=0;i<resultCount;i++) {
			if (resultBuffer[i]==code) return true;
		}
		return false;
	}
	
	/**
	 * Largest positions!/((positions-p-t)!·p!·t!) over the loop ranges; for example, 4 positions
	 * gives 12.
	 */
	private int maxCombinations() {
		int ret =0;
		for (int p=1;p<=positions/2;p++) {
			for (int  t=1;t<=(positions-p)/2;t++) {
				
				ret = Math.max(ret,(int)(MathUtils.factorial(positions)/
						(MathUtils.factorial(positions-p-t)*
						MathUtils.factorial(p)*
						MathUtils.factorial(t))));
			}
		}
		
		return ret;
	}
	
	/**
	 * maxCount counts codes with distinct colors: 6 colors and 4 positions give 6·5·4·3 = 360,
	 * capped at 262144. For 4 positions, resultBuffer holds 24·4 = 96 and tmpCodes holds 4! = 24.
	 */
	private void allocate() {		
		storedCodes = new int[ Math.min(
				(this.maxCount=(int)MathUtils.fallingFactorial(colors,
							positions)),
				262144)];
		this.storedCount = 0;

		solutions = new int[maxCombinations()];
		
		if (this.candidates == null) {
			this.candidates = new Candidate[50];
			for (int i=0;i<candidates.length;i++) {
				candidates[i] = new Candidate();
			}
		} 
		
		this.resultBuffer = new int[Math.min((int)(MathUtils.factorial(positions)*
				MathUtils.binomial(positions, 3)),10000)];
		tmpCodes = new int[(int)MathUtils.factorial(positions)];
		
	}
	
	/**
	 * previous==0 returns a fresh random code. Otherwise at least one evaluated guess is needed,
	 * since pickBestCandidate returns null without one. stopped is cleared here, so a stop()
	 * issued before this call has no effect.
	 */
	public int nextGuess(int previous) { 
		
		stopped = false;
		
		if (previous==0) { 
			return initialGuess();
		}

		Candidate best = pickBestCandidate();

		solve(best);
		return chooseGuess(best);
	}
	
	public boolean evaluateGuess(int[] coded) {
		if (coded.length<positions) {
			throw new IndexOutOfBoundsException("Code length "+coded.length+" isn't large enough for"+positions);
		}
		int guess = 0;
		for (int i=0;i<positions;i++) {
			// Same color+1 packing as setHiddenCode.
			byte nibble = (byte) (coded[i]+1);
			guess=setNibble(guess, i, nibble);
		}
		return addCandidate(guess);
	}
	
	public void stop() {
		stopped = true;
	}
}
