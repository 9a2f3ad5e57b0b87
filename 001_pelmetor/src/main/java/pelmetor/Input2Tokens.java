package pelmetor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class Input2Tokens {

	static final int TRAINING = 0;
	static final int TAGGING = 1;
	private boolean multipleFiles;
	private int type; // 0 para treino, 1 para etiquetação
	private List tokens;
	private List labels;
	private String inputFile;
	private boolean file; // vai um ficheiro?
	private String[] inputFiles;

	private int initOffset = 0;
	private int endOffset = 0;

	private int idDoc = 0;
	private FileWriter fstream;
	private BufferedWriter out;
	private String tempFile;
	/**
	 * *
	 * @param inputFile ficheiro de input ou texto
	 * @param type Training ou Tagging
	 * @param tempFile ficheiro de texto com o offset
	 * @param file flag de ficheiro ou string
	 */
	public Input2Tokens(String inputFile, int type, String tempFile, boolean file) {

		// When file is false, inputFile holds the text itself rather than a path.
		this.file = file;
		this.type = type;
		this.inputFile = inputFile;
		this.tempFile = tempFile;
		this.multipleFiles = false;
		tokens = new ArrayList<>();
		labels = new ArrayList<>();

	}
	/**
	 * Construtor para vários ficheiros de input.
	 */
	public Input2Tokens(String[] inputFiles, int type, String tempFile) {

		this.type = type;
		this.inputFiles = inputFiles;
		this.tempFile = tempFile;
		// With several inputs, each entry is always read as a file path.
		this.file = true;
		this.multipleFiles = true;
		tokens = new ArrayList<>();
		labels = new ArrayList<>();

	}

	public Hashtable run() {

		Hashtable instances = new Hashtable<>();

		try {
                    //Cria um novo ficheiro para guardar o annotations
                    if(tempFile != null)
                    {
                        // Offsets are written only when tempFile is given. Otherwise out stays
                        // null and every write is skipped.
                        File f2 = new File(tempFile);
			fstream = new FileWriter(f2);
			out = new BufferedWriter(fstream);
                    }
			if (multipleFiles) {

				for (int i = 0; i < inputFiles.length; i++) {

                                    Hashtable ins = execute(inputFiles[i]);
                                    // A file without tokens, e.g. one that can't be read, adds no
                                    // break either: the tagger's output has no line for it, and the
                                    // offset file must stay line for line with that output.
                                    if (((List) ins.get("TOKENS")).isEmpty()) {
                                        continue;
                                    }
                                    if (out != null) {
                                        // The blank line in the offset file separates documents,
                                        // since offsets restart at zero for each one.
                                        out.newLine(); //passar à frente
                                    }
                                    List<String> t = (List) ins.get("TOKENS");
                                    List<String> l = new ArrayList<>();
                                    //Apanhar labels
                                    if (type == TRAINING) {
                                            l = (List) ins.get("LABELS");
                                    }

                                    for (int j = 0; j < t.size(); j++) {

                                            tokens.add(t.get(j));
                                            if (type == TRAINING) {
                                                // Index j relies on training mode returning as many
                                                // labels as tokens for each file.
                                                labels.add(l.get(j));
                                            }
                                    }
                                    // "###" goes after each file but the last in the list. The
                                    // label list gets the same marker so both lists stay the same
                                    // length.
                                    if(i!= inputFiles.length-1)
                                    {
                                        tokens.add("###");
                                        if (type == TRAINING) {
                                        labels.add("###");
                                        }
                                    }
				}

				instances.put("TOKENS", tokens);
				if (type == TRAINING) {
					instances.put("LABELS", labels);
				}

			} else {

				instances = execute(inputFile);
			}
                    if (out != null) {
        		out.close();
                    }
		} catch (IOException e) {
			System.out.println("Input2Tokens: " + e);
		}
		return instances;
	}

	/**
	 * Executa Tokenizer.
	 *
	 * @param nameFile ficheiro de input
	 */
	private Hashtable execute(String nameFile) {

		// Offsets restart for each document.
		initOffset = 0;
		endOffset = 0;
		idDoc++;
		List<String> tokensAux = new ArrayList<>();
		List<String> labelsAux = new ArrayList<>();

		Hashtable instances = new Hashtable<>();
		List<String> t = new ArrayList<>();
		List<String> l = new ArrayList<>();

		try {

			FileInputStream finstream = null;
			DataInputStream in = null;
			BufferedReader br = null;

			// se ficheiro
			if (file) {

				finstream = new FileInputStream(nameFile);
				in = new DataInputStream(finstream);
				br = new BufferedReader(new InputStreamReader(in));

			} else { // se string

				br = new BufferedReader(new StringReader(inputFile));
			}

			String line;

			while ((line = br.readLine()) != null) {

				if (type == TRAINING) {

					// Splits on single whitespace characters, so "word  LABEL" with two spaces
					// yields three fields and is rejected.
					String[] aux = line.trim().split("\\s");

					// se linha vazia adiciona final de frase
					if (line.trim().isEmpty()) {

						String token = "###";
						String label = "###";

						t.add(token);
						l.add(label);

					} else {

						// A non-blank line without exactly two fields stops reading. Because line
						// is then not null, the copy at end of file is skipped and this document
						// returns empty TOKENS and LABELS.
						if (aux.length != 2) {

							System.err.println("Input format error");
							break;
						} else {

							String token = aux[0];
							String label = aux[1];
							// Adiciona dados as listas
							t.add(token);
							l.add(label);
						}
					}

				} else if (type == TAGGING) {

					List<String> list = Tokenize(line);

					for (int i = 0; i < list.size(); i++) {
						String token = list.get(i);

						if (!token.equals(" ")) {

							// Adiciona dados as listas
							t.add(token);
						}

					}
				}
			}
			//fim do ficheiro
			if (line == null) {

				for (int i = 0; i < t.size(); i++) {

					tokensAux.add(t.get(i));
					if (type == TRAINING) {

						labelsAux.add(l.get(i));
					}
				}
			}
			instances.put("TOKENS", tokensAux);
			if (type == TRAINING) {
				instances.put("LABELS", labelsAux);
			}
			br.close();
			return instances;

		} catch (Exception ex) {
			System.err.println(getClass() + "1 Error execute: " + ex);
			// A file that can't be read gives no tokens, and run() goes on with the others.
			instances.put("TOKENS", tokensAux);
		}

		return instances;
	}


	/**
	 * Tokeniza uma frase no formato String e escreve os offsets de cada token.
	 *
	 * @param text frase a tokenizar
	 * @return Uma lista de String com os tokens
	 */
	private List<String> Tokenize(String text) throws IOException {

		List<String> list = new ArrayList<>();
		StringTokenizer t = new StringTokenizer(text);

		while (t.hasMoreTokens()) {

			String token = t.nextToken();
			// End offset is exclusive: with initOffset 0, "the" gets 0 to 3.
			endOffset = initOffset + token.length();
                        //Escreve para um ficheiro
                        if (out != null) {
                            out.write(token+"\t"+initOffset+"\t"+endOffset);
                            out.newLine();
                        }
			// Assumes exactly one separator character between tokens, so "the cat" gives cat 4 to
			// 7, but "the  cat" also gives 4 to 7. The offset carries over to the next line, so
			// each line break counts as one character.
			initOffset = endOffset + 1;
			list.add(token);
		}

		return list;
	}



}
