/*
 * Holds an immutable view of the slice [start, end) of a shared byte array and offers search,
 * trim, slicing and concatenation over it, with every public index relative to the slice. Slicing
 * and trimming create new views over the same backing array without copying, while chain and
 * concat copy into a fresh array. Public indices become backing positions by adding start. equals
 * and hashCode look only at the bytes inside the slice.
 */
package it.pisa.seldelor.http;

public final class ByteArray {
	private final byte[] bytes;
	private final int start;
	private final int end;

	public ByteArray(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	public ByteArray(byte[] bytes, int start, int end) {
		// Requires 0 <= start <= end <= bytes.length; an empty slice with start == end is allowed.
		if (start < 0 || start > end || end > bytes.length) {
			throw new ArrayIndexOutOfBoundsException("invalid ByteArray(byte["
					+ bytes.length + "]"
					+ ", start = " + start + ", end = " + end + ")");
		}

		this.bytes = bytes;
		this.start = start;
		this.end = end;
	}

	private void checkOffset(int offset) {
		// An offset may equal length(), one past the last byte, unlike an index in checkIndex.
		if (offset < 0 || offset > length()) {
			throw new ArrayIndexOutOfBoundsException("invalid offset "
					+ offset + " in ByteArray with size = " + length());
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index >= length()) {
			throw new ArrayIndexOutOfBoundsException("invalid index " + index
					+ " in ByteArray with size = " + length());
		}
	}

	private void checkRange(int start, int end) {
		if (start < 0 || start > end || end > length()) {
			throw new ArrayIndexOutOfBoundsException("invalid interval (start = " + start + ", end = " + end + ") in ByteArray with size = " + length());
		}
	}

	public byte getByte(int index) {
		checkIndex(index);
		return bytes[index + start];
	}

	public byte[] getBytes() {
		// Returns the whole backing array, not just the slice; pair it with getStart and length to
		// read only this view's bytes.
		return bytes;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int length() {
		return end - start;
	}

	public ByteArray subarray(int start) {
		return subarray(start, length());
	}

	public ByteArray subarray(int start, int end) {
		checkRange(start, end);
		// Translates relative bounds to backing positions: with this.start = 3, subarray(1, 4)
		// views backing bytes 4 to 7 of the same array.
		return new ByteArray(bytes, start + this.start, end + this.start);
	}

	public ByteArray concat(ByteArray tail) {
		ByteArray[] array = {this, tail};
		return ByteArray.chain(array);
	}

	public static ByteArray chain(ByteArray[] src) {
		int size = 0;
		int n = src.length;

		for (int i = 0; i < n; i++) {
			size += src[i].length();
		}

		// Sums all lengths first so the result fits in one allocation; an empty src yields an
		// empty ByteArray.
		byte[] dst = new byte[size];
		int offset = 0;

		for (int i = 0; i < n; i++) {
			ByteArray ba = src[i];
			byte[] tmp = ba.getBytes();
			System.arraycopy(tmp, ba.getStart(), dst, offset, ba.length());
			offset += ba.length();
		}

		return new ByteArray(dst, 0, offset);
	}

	public ByteArray trim() {
		int left = start;
		int right = end;
		byte[] bytes = this.bytes;

		// Each loop stops at the opposite boundary, so a slice made only of whitespace ends with
		// left == right and yields an empty view.
		for (; left < end && bytes[left] <= (byte) 0x20; left++) {
		}

		for (; right > left && bytes[right - 1] <= (byte) 0x20; right--) {
		}

		// Nothing was cut, so this view is returned instead of a new one.
		if (left <= start && right >= end) {
			return this;
		}

		// subarray expects relative bounds, so the backing positions are shifted back by start.
		return subarray(left - start, right - start);
	}

	public int indexOf(byte needle) {
		return indexOf(needle, 0);
	}

	public int indexOf(byte needle, int fromIndex) {
		int needleSize = 1;
		byte[] hayBytes = bytes;

		// Scans backing positions and converts a match back to a slice-relative index, or returns
		// -1.
		for (int i = start + fromIndex, last = end - needleSize; i <= last; i++) {
			if (hayBytes[i] == needle) {
				return i - start;
			}
		}

		return -1;
	}

	public int indexOf(ByteArray needle) {
		return indexOf(needle, 0);
	}

	public int indexOf(ByteArray needle, int offset) {
		int needleSize = needle.length();

		// An empty needle matches at 0 before offset is validated, whatever offset is passed.
		if (needleSize == 0) {
			return 0;
		}

		checkOffset(offset);

		byte[] hayBytes = bytes;
		byte needleByte0 = needle.getByte(0);
		int start = this.start;

		for (int i = offset, last = this.length() - needleSize; i <= last; i++) {
			// Checks the first byte cheaply before building a subarray for the full comparison;
			// for haystack "abcabc" and needle "ca", i runs from 0 to 4 and i = 2 matches,
			// returning 2.
			if (hayBytes[start + i] == needleByte0) {
				if (needleSize == 1 || subarray(i, i+needleSize).equals(needle)) {
					return i;
				}
			}
		}

		return -1;
	}

	public int lastIndexOf(byte needle) {
		return lastIndexOf(needle, length());
	}

	public int lastIndexOf(byte needle, int offset) {
		checkOffset(offset);

		int haySize = length();
		int needleSize = 1;
		byte[] hayBytes = bytes;
		int start = this.start;

		// Starts from offset but no further than the last byte, so lastIndexOf(b) with offset =
		// length() begins at length() - 1.
		for (int i = start + Math.min(offset, haySize - needleSize); i >= start; i--) {
			if (hayBytes[i] == needle) {
				return i - start;
			}
		}

		return -1;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ByteArray)) {
			return false;
		}

		ByteArray other = (ByteArray) obj;

		if (this.length() != other.length()) {
			return false;
		}

		// The same backing array, the same start and equal lengths mean the same bytes, so the
		// byte loop is skipped.
		if (this.bytes == other.bytes && this.start == other.start) {
			return true;
		}

		byte[] ownBytes = this.bytes;
		byte[] otherBytes = other.bytes;
		int a_start = this.start;
		int a_end = this.end;
		int b_start = other.getStart();

		for (int i = a_start, j = b_start; i < a_end; i++, j++) {
			if (ownBytes[i] != otherBytes[j]) {
				return false;
			}
		}

		return true;
	}

	public int hashCode() {
		int result = 1;

		for (int i = this.start; i < this.end; i++) {
			// Uses the same 31-based fold as java.util.Arrays.hashCode over the slice, so equal
			// slices hash alike; bytes {1, 2} give 31 * (31 * 1 + 1) + 2 = 994.
			result = 31 * result + bytes[i];
		}

		return result;
	}

	public byte[] toBytes() {
		// When the view spans the whole backing array, that array itself is returned, so writes to
		// the result also change this view.
		if (this.start == 0 && this.end == this.bytes.length) {
			return bytes;
		}

		byte[] ret = new byte[this.length()];
		System.arraycopy(this.bytes, this.start, ret, 0, this.length());

		return ret;
	}

	public String toString() {
		// Decodes with the platform default charset.
		return new String(this.bytes, this.start, this.length());
	}
}
