package pelmetor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example caller: tags a text given on the command line.
 * Arguments: 0 (IUPAC) or 1 (ALL) and the text, or 2, a model file and the text.
 */
public class TaggerExample {

	public static void main(String[] args) throws Exception {
		int type = Integer.parseInt(args[0]);
		int textStart = type == 2 ? 2 : 1;
		Tagger tagger = type == 2 ? new Tagger(args[1]) : new Tagger();
		String text = String.join(" ", Arrays.copyOfRange(args, textStart, args.length));

		File output = File.createTempFile("tagged", ".txt");
		tagger.doTheTagging(text, output.getAbsolutePath(), type, false);
		Files.readAllLines(output.toPath()).forEach(System.out::println);
		System.out.println("Entities: " + tagger.getListEntities());
		output.delete();
	}
}
