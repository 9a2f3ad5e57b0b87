/*
 * Checks that Input2Tokens in training mode splits "token LABEL" lines into parallel token and
 * label lists. A blank line between sentences becomes "###" in both lists.
 */
package pelmetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Input2TokensTest {

	@Test
	void trainingModeReadsLabelledLinesAndRejectsBadOnes(@TempDir Path dir) throws Exception {
		Path good = Files.writeString(dir.resolve("good.txt"), "Benzene B\nis O\n\nwater O\n");
		Hashtable read = new Input2Tokens(good.toString(), Input2Tokens.TRAINING, null, true).run();
		assertEquals(List.of("Benzene", "is", "###", "water"), read.get("TOKENS"));
		assertEquals(List.of("B", "O", "###", "O"), read.get("LABELS"));

		// One line with a third field makes run return empty lists for the whole file, not only
		// drop that line.
		Path bad = Files.writeString(dir.resolve("bad.txt"), "Benzene B\nis O extra\n");
		read = new Input2Tokens(bad.toString(), Input2Tokens.TRAINING, null, true).run();
		assertEquals(List.of(), read.get("TOKENS"));
		assertEquals(List.of(), read.get("LABELS"));
	}
}
