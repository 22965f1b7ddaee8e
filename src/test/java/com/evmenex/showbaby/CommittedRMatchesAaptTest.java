/*
 * Reads every plain resource id that aapt2 wrote to target/aapt/R.txt, finds the field of that
 * name in the committed R inner class by reflection, and fails listing each line whose value
 * differs or is missing.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Every id that aapt2 gave a resource (target/aapt/R.txt) equals its value in the committed R. */
public class CommittedRMatchesAaptTest {

	@Test
	public void everyCompiledIdEqualsCommittedR() throws Exception {
		List<String> bad = new ArrayList<String>();
		int n = 0;
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] p = line.trim().split(" ", 4);
			// Short lines, int[] arrays and styleable entries carry no single id to compare.
			if (p.length < 4 || p[0].equals("int[]") || p[1].equals("styleable")) {
				continue;
			}
			n++;
			try {
				if ((Integer) R.class.getClassLoader().loadClass("com.evmenex.showbaby.R$" + p[1]).getField(p[2])
						.get(null) != (int) Long.parseLong(p[3].substring(2), 16)) {
					bad.add(line);
				}
			} catch (ReflectiveOperationException e) {
				bad.add(line + " (not in R)");
			}
		}
		assertTrue("R.txt is empty", n > 0);
		assertTrue(String.join("\n", bad), bad.isEmpty());
	}
}
