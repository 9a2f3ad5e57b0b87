/*
 * Runs Tagger end to end on strings and files and reads back its output: one "token, start, end,
 * label" line per whitespace token, with character offsets. After a string is tagged,
 * getListEntities gives each entity as "text##start". Type 0 and type 1 use the bundled models,
 * and type 2 uses the model path given to the constructor.
 */
package pelmetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaggerTest {

	@TempDir
	Path dir;

	/**
	 * Every call in one test writes to the same out.txt path.
	 */
	private List<String> tagText(Tagger tagger, String text, int type) throws IOException {
		Path out = dir.resolve("out.txt");
		tagger.doTheTagging(text, out.toString(), type, false);
		return Files.readAllLines(out);
	}

	@Test
	void iupacModelTagsOnlySystematicNames() throws IOException {
		Tagger tagger = new Tagger();
		List<String> lines = tagText(tagger, "A solution of 2-methylpropan-1-ol in acetone was stirred.", 0);

		// The name follows "A solution of ", so it starts at 2+9+3 = 14 and ends at 14+19 = 33. It
		// is the fourth token, so it is at index 3.
		assertEquals("2-methylpropan-1-ol\t14\t33\tB", lines.get(3));
		assertEquals("acetone\t37\t44\tO", lines.get(5));
		assertEquals(List.of("2-methylpropan-1-ol##14"), tagger.getListEntities());
	}

	@Test
	void allModelWritesOffsetsAndTrimsBracketsFromEntities() throws IOException {
		Tagger tagger = new Tagger();
		List<String> lines = tagText(tagger, "The residue was washed with (benzene) and dried.", 1);

		assertEquals(List.of("The\t0\t3\tO", "residue\t4\t11\tO", "was\t12\t15\tO", "washed\t16\t22\tO",
				"with\t23\t27\tO", "(benzene)\t28\t37\tB", "and\t38\t41\tO", "dried.\t42\t48\tO"), lines);
		// The token "(benzene)" spans 28 to 37, but the listed entity drops the brackets, so its
		// start moves to 29.
		assertEquals(List.of("benzene##29"), tagger.getListEntities());
	}

	@Test
	void ownModelIsUsedForType2() throws IOException {
		Path model = dir.resolve("own.crf");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("CRF/modelALL.crf")) {
			Files.copy(in, model);
		}
		Tagger tagger = new Tagger(model.toString());
		tagText(tagger, "Toluene and chloroform were used as solvents.", 2);

		assertEquals(List.of("Toluene##0", "chloroform##12"), tagger.getListEntities());

		// A missing model file for type 2 must leave System.out as the same stream object.
		PrintStream stdout = System.out;
		tagText(new Tagger(dir.resolve("missing.crf").toString()), "Toluene", 2);
		assertSame(stdout, System.out);
	}

	@Test
	void entityPiecesAndStrayInsideLabelsGetTheirOwnOffsets() throws Exception {
		Tagger tagger = new Tagger();
		tagText(tagger, "Acetic/formic acid was added.", 1);
		// The slash splits one labelled token into two entities. "formic acid" starts after
		// "Acetic/", at 7.
		assertEquals(List.of("Acetic##0", "formic acid##7"), tagger.getListEntities());

		// This model labels "I" at the start of a text and after a full stop.
		Path corpus = Files.writeString(dir.resolve("corpus.txt"),
				"chloride I\nwas O\nadded. O\n\nBenzene B\nsulfate. I\nPhenol I\nwas O\nadded. O\n\nWater O\nwas O\nadded. O\n");
		Path model = dir.resolve("model.crf");
		Trainer.main(new String[]{corpus.toString(), model.toString()});
		tagger = new Tagger(model.toString());

		tagText(tagger, "Benzene sulfate. Phenol was added.", 2);
		assertEquals(List.of("Benzene sulfate##0", "Phenol##17"), tagger.getListEntities());
		tagText(tagger, "chloride was added.", 2);
		assertEquals(List.of("chloride##0"), tagger.getListEntities());
	}

	@Test
	void fileIsTaggedWithoutEntityList() throws IOException {
		Path input = Files.writeString(dir.resolve("in.txt"), "Aspirin was dissolved in ethanol at room temperature.\n");
		Path out = dir.resolve("out.txt");
		Tagger tagger = new Tagger();
		// When the last argument is true, the first argument is read as a file path, and no entity
		// list is kept.
		tagger.doTheTagging(input.toString(), out.toString(), 1, true);

		List<String> lines = Files.readAllLines(out);
		assertEquals("Aspirin\t0\t7\tB", lines.get(0));
		assertEquals("ethanol\t25\t32\tB", lines.get(4));
		assertTrue(tagger.getListEntities().isEmpty());
	}

	@Test
	void severalFilesAreSeparatedAndRestartOffsets() throws IOException {
		Path first = Files.writeString(dir.resolve("a.txt"), "We dissolved glucose in water.\n");
		Path second = Files.writeString(dir.resolve("b.txt"), "NaCl was added to the aqueous layer.\n");
		Path out = dir.resolve("out.txt");
		new Tagger().doTheTagging(new String[]{first.toString(), second.toString()}, out.toString(), 1);

		List<String> lines = Files.readAllLines(out);
		assertEquals("glucose\t13\t20\tB", lines.get(2));
		// An empty line separates the two files, and offsets in the second file restart at 0.
		assertEquals("", lines.get(5));
		assertEquals("NaCl\t0\t4\tB", lines.get(6));
		assertEquals("layer.\t30\t36\tO", lines.get(12));

		Path withMissing = dir.resolve("out2.txt");
		new Tagger().doTheTagging(new String[]{first.toString(), dir.resolve("missing.txt").toString(), second.toString()}, withMissing.toString(), 1);
		// A missing input file in the middle gives exactly the same output as leaving it out.
		assertEquals(lines, Files.readAllLines(withMissing));
	}

	@Test
	void oneWordTextIsTagged() throws IOException {
		Tagger tagger = new Tagger();

		assertEquals(List.of("benzene\t0\t7\tB"), tagText(tagger, "benzene", 1));
		assertEquals(List.of("benzene##0"), tagger.getListEntities());
	}

	@Test
	void entityEndingTheTextOrASectionIsListed() throws IOException {
		Tagger tagger = new Tagger();
		tagText(tagger, "We dissolved sodium chloride.", 1);

		// The entity ends the text with a full stop, which is trimmed from the listed name that
		// starts at 13.
		assertEquals(List.of("sodium chloride##13"), tagger.getListEntities());

		// "###" ends a section, so "benzene" closes as an entity at 9. "water" starts at 3+6+8+4+4
		// = 25.
		tagText(tagger, "We added benzene ### and water.", 1);
		assertEquals(List.of("benzene##9", "water##25"), tagger.getListEntities());
	}
}
