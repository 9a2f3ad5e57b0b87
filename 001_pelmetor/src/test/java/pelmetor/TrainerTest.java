/*
 * Trains a model on a three-sentence corpus with Trainer.main, then loads it as a type-2 Tagger.
 * Retagging a training sentence must list only "Benzene", at offset 0.
 */
package pelmetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrainerTest {

	@Test
	void trainedModelLoadsAndLabels(@TempDir Path dir) throws Exception {
		Path corpus = Files.writeString(dir.resolve("corpus.txt"),
				"Benzene B\nis O\ntoxic. O\n\nWater O\nis O\nwet. O\n\nPhenol B\nis O\nwet. O\n");
		Path model = dir.resolve("model.crf");
		Trainer.main(new String[]{corpus.toString(), model.toString()});

		Tagger tagger = new Tagger(model.toString());
		tagger.doTheTagging("Benzene is toxic.", dir.resolve("out.txt").toString(), 2, false);

		assertEquals(List.of("Benzene##0"), tagger.getListEntities());
	}
}
