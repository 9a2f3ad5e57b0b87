package pelmetor;

import cc.mallet.fst.CRF;
import cc.mallet.fst.SimpleTagger;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.LineGroupIterator;
import cc.mallet.types.InstanceList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Trains a tagger model from a corpus of "token LABEL" lines, a blank line between sentences.
 */
public class Trainer {

	/**
	 * @param args corpus file, model file to write
	 */
	public static void main(String[] args) throws IOException {
		// The default constructor loads the same basic names and stop words that tagging uses.
		Tagger tagger = new Tagger();

		Hashtable instances = new Input2Tokens(args[0], Input2Tokens.TRAINING, null, true).run();
		List<String> tokens = (List) instances.get("TOKENS");
		List<String> labels = (List) instances.get("LABELS");

		// Same lines as Tagger writes for tagging, with the label at the end; "###" ends a sentence.
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			if (token.equals("###")) {
				data.append('\n');
				continue;
			}
			String w1 = i > 0 && !tokens.get(i - 1).equals("###") ? tokens.get(i - 1) : "";
			String w3 = i < tokens.size() - 1 && !tokens.get(i + 1).equals("###") ? tokens.get(i + 1) : "";
			String features = Features4Token.run(new String[]{w1, token, w3}, tagger.basicN, tagger.stopWords, Tagger.orderOC);
			data.append(token).append(' ').append(features).append(' ').append(labels.get(i)).append('\n');
		}

		Pipe p = new SimpleTagger.SimpleTaggerSentence2FeatureVectorSequence();
		p.getTargetAlphabet().lookupIndex("O");
		p.setTargetProcessing(true);
		InstanceList training = new InstanceList(p);
		training.addThruPipe(new LineGroupIterator(new StringReader(data.toString()), Pattern.compile("^\\s*$"), true));

		CRF crf = SimpleTagger.train(training, null, null, new int[]{Tagger.orderCRF}, "O", "\\s", ".*", true, 500, 10.0, null);

		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[1]));
		out.writeObject(crf);
		out.close();
	}
}
