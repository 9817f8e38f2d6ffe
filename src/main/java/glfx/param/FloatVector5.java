/*
 * Mutable holder for five public floats, built zeroed, copied from another instance, or from given
 * values. The two- and three-argument forms fill the remaining slots by repeating earlier
 * arguments.
 */
package glfx.param;

/**
 * A simple holder for five float values.
 */
public class FloatVector5 {

	public float first;
	public float second;
	public float fifth;
	public float third;
	public float fourth;

	public FloatVector5() {

		first = 0.0F;
		second = 0.0F;
		third = 0.0F;
		fourth = 0.0F;
		fifth = 0.0F;
	}

	public FloatVector5(FloatVector5 vec5) {

		first = vec5.first;
		second = vec5.second;
		third = vec5.third;
		fourth = vec5.fourth;
		fifth = vec5.fifth;
	}

	public FloatVector5(float fst, float snd, float trd, float frt, float fth) {

		first = fst;
		second = snd;
		third = trd;
		fourth = frt;
		fifth = fth;
	}

	/**
	 * Example: (1, 2) gives 1, 2, 2, 2, 2.
	 */
	public FloatVector5(float fst, float snd) {

		first = fst;
		second = snd;
		third = snd;
		fourth = snd;
		fifth = snd;
	}

	/**
	 * Example: (1, 2, 3) gives 1, 2, 3, 2, 3, because fourth repeats second and fifth repeats
	 * third.
	 */
	public FloatVector5(float fst, float snd, float trd) {

		first = fst;
		second = snd;
		third = trd;
		fourth = snd;
		fifth = trd;
	}

}
