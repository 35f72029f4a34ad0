/*
 * Builds fifteen names, ./k45-tr5-jc-mix-s1-1.png to -15.png, hands them to GenAlg with four
 * chromosome kinds, and saves what bestOf(10) returns.
 */
package pelriRen;

public class Test {

	public static void main(String[] args) {
		Test test = new Test();
		test.spusti();
	}

	private void spusti() {
		int n = 15;
		String[] s = new String[n];
		for (int i = 0; i < n; i++)
			s[i] = "./k45-tr5-jc-mix-s1-" + String.valueOf(i+1) + ".png";
		
		GenAlg ga = new GenAlg(4, s, new int[] {Chromosome.GL, Chromosome.GL, Chromosome.GL, Chromosome.UNIFORM});
		double[][] winner = ga.bestOf(10);
		ga.saveOutput(winner);
	}
}
