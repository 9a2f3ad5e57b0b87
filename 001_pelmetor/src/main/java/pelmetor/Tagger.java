package pelmetor;

import cc.mallet.fst.SimpleTagger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Class managing all the methods for chemical tagging tasks.
 */
public class Tagger {

    /* PARAMETERS */

    /**
     * String - Tagger model file. It could be the loaded model file (modelIUPAC/modelALL) or indicated by the user
     */
    private String myModel;
    /**
     * String - Tagger model file copied as temporal.
     */
    private String myModelALL;
    /**
     * String - Tagger model file copied as temporal.
     */
    private String myModelIUPAC;
    /**
     * String - Private tagger model file. It contains the name of the model indicated by the user
     */
    private String myOwnModel;
    /**
     * String - Tagger input text. The absolute path of the data file is indicated
     */
    private String inputFile;
    /**
     * String - Tagger input text. The documents are stored in an array
     */
    private String[] inputFiles;
    /**
     * String - Tagger output file. The name of the output file is indicated
     */
    private String outputFile;
    /**
     * String - Data file containing a comprehensive list of basic names
     */
    String basicN;
    /**
     * String - Data file containing a comprehensive list of stopwords
     */
    String stopWords;
    /**
     * String - Tagger Chemical Entities = IUPAC
     */
    private static final String MODELIUPAC = "CRF/modelIUPAC.crf";
    /**
     * String - Tagger All Chemical Entities
     */
    private static final String MODELALL = "CRF/modelALL.crf";
    /**
     * int - Order of the CRF tagger
     */
    static final int orderCRF = 2;
    /**
     * File - Tagger model file IUPAC copied as temporal.
     */
    private File fileMyModelIUPAC;
    /**
     * File - Tagger model file ALL copied as temporal.
     */
    private File fileMyModelALL;
    /**
     * List - Parameters indicated by input and output files
     */
    private List parameters;
    /**
     * Boolean - True - Data stored in file / False - the input is the text itself
     */
    private boolean file;
    /**
     * String - Tagger model file
     */
    private String modelFile = null;
    /**
     * boolean - Specifies if the input data is an array containing the path files
     */
    private boolean multipleFiles;
    /**
     * Order of the Enrichment feature classes
     */
    static int orderOC = 1;
    /**
     * Type of model: 0 - IUPAC, 1 - ALL, 2 - OWN (using the data indicated by the user)
     */
    private int type;
    /**
     * List containing the tokens for each document
     */
    private List<String> tokensF = new ArrayList<String>();
    /**
     * List containing the labels (IOB format) for each token in the documents
     */
    private List<String> labelsF = new ArrayList<String>();
    /**
     * List containing the offsets of each token in the documents
     */
    private List<String> offsetsF = new ArrayList<String>();


    /* METHODS TAGGER */

    /**
     * Default constructor
     */
    public Tagger() {
        basicN = loadBasicNames();
        stopWords = loadStopWords();
        parameters = new ArrayList();
    }

    /**
     * Constructor indicating a tagger model file
     *
     * @param modelFile - path to the tagger model file indicated by the user
     */
    public Tagger(String modelFile) {
        myOwnModel = modelFile;
    }


    /**
     * Calls the "tag" method to make the Named Entity Recognition process. The data is stored in the file "inputFile"
     *
     * @param inputFile  Path to the input data file
     * @param outputFile Path to the output data file
     * @param type       Chemical Entity classes (IUPAC/ALL/OWN)
     * @param isFile     True - Data stored in file / False - the input is the text itself
     */
    public void doTheTagging(String inputFile, String outputFile, int type, boolean isFile) {
        // The result lists are cleared so that getListEntities reflects only this run.
        tokensF.clear();
        labelsF.clear();
        offsetsF.clear();
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        // Basic names and stop words are reloaded on every call, so they are present even after
        // the one-argument constructor, which does not load them.
        basicN = loadBasicNames();
        stopWords = loadStopWords();
        // Types 0 and 1 copy a bundled model. Any other type uses the model named in the
        // one-argument constructor, and a missing or empty name ends the process with status -1.
        if (type != 0 && type != 1) {
            if (myOwnModel != null && !myOwnModel.isEmpty()) {
                myModel = myOwnModel;
            } else {
                System.err.println("Error model type. Use type: 0-IUPAC, 1-ALL");
                System.exit(-1);
            }
        } else {
            loadModelFiles(type);
        }

        // tag stores isFile, which later decides whether getListEntities builds anything.
        this.tag(false, isFile);
    }

    /**
     * Calls the "tag" method to make the Named Entity Recognition process. The data is stored in several files indicated by array "inputFiles"
     *
     * @param inputFiles Array of path to the input data files
     * @param outputFile Path to the output data file
     * @param type       Chemical Entity classes (IUPAC/ALL/OWN)
     */
    public void doTheTagging(String[] inputFiles, String outputFile, int type) {
        this.inputFiles = inputFiles;
        this.outputFile = outputFile;
        basicN = loadBasicNames();
        stopWords = loadStopWords();
        if (type != 0 && type != 1) {
            if (myOwnModel != null && !myOwnModel.isEmpty()) {
                myModel = myOwnModel;
            } else {
                System.err.println("Error model type. Use type: 0-IUPAC, 1-ALL");
                System.exit(-1);
            }
        } else {
            loadModelFiles(type);
        }

        // Array input is always tagged as files.
        this.tag(true, true);
    }

    /**
     * Detects the Named Entities in the data file indicated by parameter
     *
     * @param multipleFiles - Specifies if the input data is an array containing the path files
     * @param file          - True - Data stored in file / False - the input is the text itself
     */
    private void tag(boolean multipleFiles, boolean file) {

        try {
            this.file=file;
            //Generate a temporal file in the --execution-- user directory
            File f = File.createTempFile("inputFileT", ".tmp", new File(System.getProperty("user.dir")));
            File f2 = File.createTempFile("fileOffsets", ".tmp", new File(System.getProperty("user.dir")));
            // tempFile is the path of the offsets file read back after tagging.
            String tempFile = f2.getAbsolutePath();
            // Create file temporal
            FileWriter fstream = new FileWriter(f);
            BufferedWriter out = new BufferedWriter(fstream);

            Input2Tokens in;
            //create tokens
            if (multipleFiles) {
                in = new Input2Tokens(inputFiles, Input2Tokens.TAGGING, tempFile);
            } else {
                in = new Input2Tokens(inputFile, Input2Tokens.TAGGING, tempFile, file);
            }

            Hashtable instances = in.run();

            if (!instances.isEmpty()) {
                List<String> tokens = (List) instances.get("TOKENS");
                //Write the tokens with their features
                for (int i = 0; i < tokens.size(); i++) {
                    // Each token's features come from a three-word window: previous, current and
                    // next. A neighbour is an empty string at either end of the list or when it is
                    // the "###" separator, so windows never cross a break. For tokens [A, B, ###,
                    // C], B gets {A, B, ""} and C gets {"", C, ""}.
                    String token = tokens.get(i);
                    String w1 = "";
                    String w2 = "";
                    String w3 = "";

                    // "###" separators become blank lines in the features file.
                    if (token.equals("###")) {
                        out.newLine();
                    } else {
                        if (i == 0 && !token.equals("###")) {
                            w2 = token;
                            if (tokens.size() > 1 && !tokens.get(i + 1).equals("###")) {
                                w3 = tokens.get(i + 1);
                            }
                        } else if (i == (tokens.size() - 1)) {
                            if (!tokens.get(i - 1).equals("###")) {
                                w1 = tokens.get(i - 1);
                            }
                            w2 = token;
                        } else {
                            if (!tokens.get(i - 1).equals("###")) {
                                w1 = tokens.get(i - 1);
                            }
                            w2 = token;
                            if (!tokens.get(i + 1).equals("###")) {
                                w3 = tokens.get(i + 1);
                            }
                        }
                        String words[] = {w1, w2, w3};
                        String features = Features4Token.run(words, basicN, stopWords, orderOC);

                        // Line layout is the token, one space, then the feature string.
                        out.write(token + " " + features);
                        out.newLine();
                    }
                }
            }

            out.close();

            /* CODIFYING THE TEST */

            PrintStream realSystemOut = System.out;
            // SimpleTagger.main writes its labelled output to System.out. Standard output is
            // therefore pointed at result.txt in the working directory for the call and restored
            // afterwards, even when the call fails, and the file is read back below.
            FileOutputStream myFile = new FileOutputStream("result.txt");
            PrintStream myStream = new PrintStream(myFile);
            System.setOut(myStream);

            // --orders takes orderCRF (2). --model-file takes a file path, which is why
            // loadModelFiles first copies the bundled models to disk.
            String args[] = {"--include-input", "true", "--orders", String.valueOf(orderCRF), "--model-file", myModel, f.getAbsolutePath()};

            try {
                SimpleTagger.main(args);
            } finally {
                f.delete();

                myStream.close();

                System.setOut(realSystemOut);
            }

            System.out.println("\n*** RESULT ****");

            FileWriter result = new FileWriter(outputFile);
            out = new BufferedWriter(result);

            File aux = new File("result.txt");
            FileInputStream finstream = new FileInputStream(aux);
            DataInputStream inp = new DataInputStream(finstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(inp));

            FileInputStream finstream2 = new FileInputStream(f2);
            DataInputStream inp2 = new DataInputStream(finstream2);
            BufferedReader br2 = new BufferedReader(new InputStreamReader(inp2));

            String l1 = br.readLine();
            String l2 = br2.readLine();
            String a[], b[];
            String label = "";
            String token = "";
            String token2 = "";
            String start = "";
            String end = "";

            // Result lines and offset lines are read in lockstep, so line n of result.txt belongs
            // to line n of the offsets file. The loop stops as soon as either file runs out.
            while (l1 != null || l2 != null) {
                // A blank line in either file marks a break. It is written to the output as an
                // empty line and recorded as "###" in all three lists.
                if (!l1.isEmpty() && !l2.isEmpty()) {

                    // SimpleTagger runs with --include-input, so each result line holds the
                    // predicted label first, followed by the echoed input fields: the token and
                    // then its features. Fields are split on single whitespace characters.
                    a = l1.trim().split("\\s");

                    for (int i = 0; i < a.length; i++) {
                        if (i == 0)
                            label = a[i];
                        else {
                            String features = "(IUPAC|ORGANIC|PUNTUATIONMARK|ISDIGIT|BNS|SHORT|LARGE|MEDIUM|ALLCAP|FIRSTCAP|ENDCOMA|ENDDOTCOMA|ENDDOT|" +
                                    "ENDDOUBLEDOT|MIXCAP|ORGANIC)";

                            // A field counts as the token when it is not a known feature name, not
                            // a prefixed feature such as "S2=" or "W=", and does not end in "@",
                            // "@-1" or "@1". The second branch also accepts a feature-like field
                            // that is missing from the long exclusion list. Every accepted field
                            // overwrites token, so the last one on the line wins.
                            if (!a[i].matches(features) && !a[i].matches("(S2=|S3=|S4=|P2=|P3=|P4=|W=|WB=|IUPAC).*") && !(a[i].matches(".*(@|@-1|@1)"))) {
                                token = a[i];
                            } else if (!"ALLCAP".equals(a[i]) && !"REALNUMBER".equals(a[i]) && !"HASDASH".equals(a[i]) && !"HASROMAN".equals(a[i]) && !"HASGREEK".equals(a[i])
                                    && !"HASQUOTE".equals(a[i]) && !"HASSLASH".equals(a[i]) && !a[i].startsWith("S2=") && !a[i].startsWith("S3=") && !"HASNGRAM".equals(a[i])
                                    && !"SHORT".equals(a[i]) && !"MEDIUM".equals(a[i]) && !"LARGE".equals(a[i]) && !a[i].startsWith("S4=")
                                    && !"HASNGRAMA".equals(a[i]) && !"HASNGRAMB".equals(a[i]) && !"HASNGRAMC".equals(a[i]) && !"HASNGRAMD".equals(a[i])
                                    && !"FIRSTCAP".equals(a[i]) && !"MIXCAP".equals(a[i]) && !"HASDIGIT".equals(a[i]) && !"HASCOMA".equals(a[i]) && !"HASPARENTHESIS".equals(a[i])
                                    && !"HASCURLYBRACKET".equals(a[i]) && !"HASSQUAREBRACKET".equals(a[i]) && !a[i].startsWith("P4=") && !a[i].startsWith("P3=") && !a[i].startsWith("P2=")
                                    && !a[i].startsWith("W=") && !a[i].startsWith("WB=") && !"HASBSN".equals(a[i]) && !"ISDIGIT".equals(a[i]) && !"PUNTUATIONMARK".equals(a[i])
                                    && !"STOPWORD".equals(a[i]) && !a[i].endsWith("@1") && !a[i].endsWith("@-1")) {
                                token = a[i];
                            }
                        }

                    }

                    // Offset lines are tab separated: token, start offset, end offset. A missing
                    // column keeps its value from the previous line.
                    b = l2.trim().split("\t");

                    for (int i = 0; i < b.length; i++) {
                        if (i == 0)
                            token2 = b[i];
                        else if (i == 1)
                            start = b[i];
                        else if (i == 2)
                            end = b[i];
                    }
                    // The pair is kept only when the tagger's token equals the offset file's
                    // token. On a mismatch the line is left out of both the output and the lists.
                    if (token.equals(token2)) {

                        // Output line layout is token, start, end and label separated by tabs,
                        // e.g. "benzene\t40\t47\tB".
                        out.write(token2 + "\t" + start + "\t" + end + "\t" + label);
                        out.newLine();
                        // tokensF, labelsF and offsetsF stay parallel: index n of each describes
                        // the same token. Offsets are stored as "start##end".
                        tokensF.add(token2);
                        labelsF.add(label);
                        offsetsF.add(start + "##" + end);
                    }

                } else {
                    out.newLine();
                    tokensF.add("###");
                    labelsF.add("###");
                    offsetsF.add("###");
                }

                l1 = br.readLine();
                l2 = br2.readLine();
                if (l1 == null || l2 == null)
                    break;
            }

            inp.close();
            inp2.close();
            out.close();
            f2.delete();

        } catch (Exception ex) {
            System.out.println("Error tagging. " + ex);
        }

    }

    /**
     * Load the basic names
     *
     * @return String with all the basics names separated by '|'
     */
    private String loadBasicNames() {
        String featuresBNS = "";
        DataInputStream in;
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            InputStream finstream = classLoader.getResourceAsStream("CRF/regbasicname.txt");
            in = new DataInputStream(finstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;

            // Lines are trimmed, lowercased and joined with "|", and lines shorter than three
            // characters after trimming are skipped. On a read error the names gathered so far are
            // returned, possibly none.
            while ((line = br.readLine()) != null) {
                if ((line.trim().length()) >= 3) {
                    if (featuresBNS.isEmpty()) {
                        featuresBNS = line.trim().toLowerCase();
                    } else {
                        featuresBNS = featuresBNS + "|" + line.trim().toLowerCase();
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            System.err.println("Can't load the basic names files");
        }
        return featuresBNS;
    }

    /**
     * Load the stopwords
     *
     * @return String with all the stopwords separated by '|'
     */
    private String loadStopWords() {
        String featuresSW = "";
        DataInputStream in;
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            InputStream finstream = classLoader.getResourceAsStream("CRF/stopwords.txt");
            in = new DataInputStream(finstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            // Unlike basic names, stop words have no length filter. Only IOException is caught
            // here.
            while ((line = br.readLine()) != null) {
                if (featuresSW.isEmpty())
                    featuresSW = line.trim().toLowerCase();
                else
                    featuresSW = featuresSW + "|" + line.trim().toLowerCase();
            }
            br.close();
        } catch (IOException e) {
            System.err.println("Can't load the stop words files " + e);
        }
        return featuresSW;
    }

    public List<String> getListEntities() {

        List<String> entities = new ArrayList<String>();

        // Entities are only built when the last run had file set to false; otherwise the list
        // comes back empty.
        if (!file){
            List<String> completEntities = new ArrayList<String>();
            String t, l, l2, completToken = "", off;
            String ini = "";
            boolean join = false;
            // Tokens are merged into entities from their IOB labels. "B" or "B-..." starts a new
            // entity and records its start offset, "I" appends the token after a space or, with no
            // entity open, starts one, and "O", a break or the end of the tokens closes the open
            // entity. Each finished entity is stored as "text##start", e.g. sodium/B at 10,
            // chloride/I at 17, is/O gives "sodium chloride##10".
            for (int i = 0; i < tokensF.size(); i++) {
                // A "###" closes the open entity and resets the state, so no entity spans a break.
                if (tokensF.get(i).equals("###")) {
                    if (!completToken.isEmpty()) {
                        completEntities.add(completToken + "##" + ini);
                    }
                    completToken = "";
                    join = false;
                    ini = "";
                } else {
                    t = tokensF.get(i);
                    l = labelsF.get(i);
                    off = offsetsF.get(i);
                    String a[] = off.split("##");

                    // join is set when the next label is "I", so that next token is appended here
                    // without its own label being checked.
                    if (join) {
                        completToken = completToken + " " + t;
                        join = false;
                    } else if (l.equals("B") || l.startsWith("B-")) {
                        if (!completToken.isEmpty()) {
                            completEntities.add(completToken + "##" + ini);
                        }
                        completToken = t;
                        ini = a[0];
                        if (i < tokensF.size() - 1) {
                            l2 = labelsF.get(i + 1);
                            if (l2.equals("I")) {
                                join = true;
                            } else {
                                join = false;
                            }
                        }
                    } else if (l.equals("I")) {
                        if (completToken.isEmpty()) {
                            completToken = t;
                            ini = a[0];
                        } else {
                            completToken = completToken + " " + t;
                        }
                        if (i < tokensF.size() - 1) {
                            l2 = labelsF.get(i + 1);
                            if (l2.equals("I")) {
                                join = true;
                            } else {
                                join = false;
                            }
                        }
                    } else if (l.equals("O")) {
                        if (!completToken.isEmpty()) {
                            completEntities.add(completToken + "##" + ini);
                        }
                        completToken = "";
                        ini = a[0];
                        join = false;
                    }
                }
            }
            if (!completToken.isEmpty()) {
                completEntities.add(completToken + "##" + ini);
            }

            /* Correct offsets */
            for (int i = 0; i < completEntities.size(); i++) {
                String e = "";
                String cE = "";
                String a[] = completEntities.get(i).split("##");

                e = a[0];

                // a[1] is the start offset recorded for the entity's "B" token.
                int iniOff = Integer.valueOf(a[1]);

                // If it contains ". " means that the Token has more than one entity together
                if (e.contains(". ")) {
                    String[] aux = e.split("\\. ");
                    // Each piece starts after the pieces and ". " separators before it.
                    int pieceOff = iniOff;
                    for (int j = 0; j < aux.length; j++) {
                        // The "." restored here is a single trailing "." that correctOffsets
                        // strips again.
                        String s = aux[j] + ".";

                        cE = correctOffsets(s, pieceOff);

                        entities.add(cE);
                        pieceOff += aux[j].length() + 2;
                    }
                } else if (e.contains("/") && e.contains(" acid")) {

                    // Slash lists in front of "acid" become separate entities, e.g. "acetic/formic
                    // acid" at 0 gives "acetic##0" and "formic acid##7".
                    String[] aux = e.split("/");
                    // Each piece starts after the pieces and slashes before it.
                    int pieceOff = iniOff;

                    for (int j = 0; j < aux.length; j++) {
                        String s = aux[j];

                        cE = correctOffsets(s, pieceOff);

                        entities.add(cE);
                        pieceOff += aux[j].length() + 1;
                    }
                } else {

                    cE = correctOffsets(e, iniOff);

                    entities.add(cE);

                }
            }


        }

        return entities;

    }

    /**
     * Builds entities much as getListEntities does but prints each "text##offset" line instead
     * of returning them. Here ini is updated from every token, not only from "B" tokens, and the
     * break, end-of-tokens, stray "I" and split-piece handling of getListEntities is not applied.
     */
    private void getCompleteEntities() {
        List<String> completEntities = new ArrayList<String>();
        String t, l, l2, completToken = "", off;
        String ini = "";
        boolean join = false;

        for (int i = 0; i < tokensF.size(); i++) {
            if (tokensF.get(i).equals("###")) {
                completToken = "";
                join = false;
                ini = "";
            } else {
                t = tokensF.get(i);
                l = labelsF.get(i);
                off = offsetsF.get(i);
                String a[] = off.split("##");

                ini=a[0];

                if (join) {
                    completToken = completToken + " " + t;
                    join = false;
                } else if (l.equals("B") || l.startsWith("B-")) {
                    if (!completToken.isEmpty()) {
                        completEntities.add(completToken + "##" + ini);
                    }
                    completToken = t;
                    ini = a[0];
                    if (i < tokensF.size() - 1) {
                        l2 = labelsF.get(i + 1);
                        if (l2.equals("I")) {
                            join = true;
                        } else {
                            join = false;
                        }
                    }
                } else if (l.equals("I")) {
                    completToken = completToken + " " + t;
                    if (i < tokensF.size() - 1) {
                        l2 = labelsF.get(i + 1);
                        if (l2.equals("I")) {
                            join = true;
                        } else {
                            join = false;
                        }
                    }
                } else if (l.equals("O")) {
                    if (!completToken.isEmpty()) {
                        completEntities.add(completToken + "##" + ini);
                    }
                    completToken = "";
                    ini = a[0];
                    join = false;
                }
            }
        }
        /* Correct offsets */

        System.out.println("**** COMPLET ENTITIES ****");
        for (int i = 0; i < completEntities.size(); i++) {
            String e = "";
            String cE = "";

            String a[] = completEntities.get(i).split("##");

            e = a[0];

            int iniOff = Integer.valueOf(a[1]);

            // If it contains ". " means that the Token has more than one entity together
            if (e.contains(". ")) {
                String[] aux = e.split(". ");
                for (int j = 0; j < aux.length; j++) {
                    String s = aux[j] + ".";

                    cE = correctOffsets(s, iniOff);

                    System.out.println(cE);
                }
            } else if (e.contains("/") && e.contains(" acid")) {

                String[] aux = e.split("/");

                for (int j = 0; j < aux.length; j++) {
                    String s = aux[j];

                    cE = correctOffsets(s, iniOff);

                    System.out.println(cE);
                }
            } else {
                cE = correctOffsets(e, iniOff);
                System.out.println(cE);
            }
        }

    }

    /**
     * Creates a temporal model file
     *
     * @param name Path to the model file to copy
     */
    void createTemporalModelFile(String name) {
        // Copies the model at name to "temp-" plus its base name in the working directory and
        // makes the copy the active model, e.g. "models/my.crf" becomes "temp-my.crf". A name
        // without "/" is kept whole because lastIndexOf returns -1. If opening name fails, myModel
        // is unchanged.
        try {
            FileInputStream instream = new FileInputStream(name);

            myModel = "temp-" + name.substring(name.lastIndexOf("/") + 1, name.length());

            File f = new File(myModel);
            f.deleteOnExit();

            OutputStream out = new FileOutputStream(f);

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = instream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }

            instream.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            System.err.println("Error copying the model.");
        }
    }

    /**
     * Returns true if the value passed as a parameter is 1
     *
     * @param bool Boolean value in integer format
     * @return boolean value
     */
    private boolean getValue(int bool) {
        boolean val;
        // Only 1 maps to true; every other value, including 0 and negatives, maps to false.
        if (bool == 1) {
            val = true;
        } else {
            val = false;
        }

        return val;
    }

    /**
     * Correct the offset to delete punctuation marks at the end of a token
     *
     * @param tokenCE Token
     * @param iniOff  Offset
     * @return Corrected tab with the format: e1##init
     */
    private String correctOffsets(String tokenCE, int iniOff) {
        String m = tokenCE;
        String ending = "-induced|-activation|-place|-seeking|-loaded|/g|-based1|-reactive|-exposed|\\(\u00AE\\)|" +
                "-adsorption|-type|-Assisted|-dependent|-lowering|-stimulated|-heterodienophile";

        // Only one trailing ",", ";", "." or ":" is removed. Trimming at the end never changes the
        // start offset.
        if (m.endsWith(",") || m.endsWith(";") || m.endsWith(".") || m.endsWith(":"))
            m = m.substring(0, m.length() - 1);

        // removeAdditional returns "text##offset", with the offset moved forward for each leading
        // bracket it dropped.
        String s = removeAdditional(m, iniOff);
        String a[] = s.split("##");
        m = a[0];

        // matches needs the whole string, so ".*(...)" tests whether the entity ends with a listed
        // suffix. The first suffix in list order that occurs anywhere is then removed at every
        // occurrence, e.g. "Ca2+-induced" becomes "Ca2+".
        if (m.matches(".*(" + ending + ")")) {
            String aux[] = ending.split("\\|");
            for (int i = 0; i < aux.length; i++) {
                // The list holds regex escapes, which a literal search must leave out.
                String suffix = aux[i].replace("\\", "");
                if (m.contains(suffix)) {
                    m = m.replace(suffix, "");
                    break;
                }
            }
        }

        return m + "##" + a[1];
    }

    /**
     * Detect if the entities include brackets characters not closed. In the case of brackets wrong use, they are deleted and the offset is modified
     *
     * @param tokenCE Entity to check
     * @param iniOff  Initial offset of the entity
     * @return String with the corrected entity
     */
    private String removeAdditional(String tokenCE, int iniOff) {
        // Parentheses, braces and square brackets are handled in that order, each on the result of
        // the step before, and at most one layer of each kind is removed.
        String m = tokenCE;
        boolean isB = false;

        // Wrapped on both sides: first the inner text is tried, then dropping only the opening
        // bracket, then only the closing one, and the first balanced candidate is kept. E.g.
        // "(benzene)" at offset 40 gives "benzene##41".
        if (m.startsWith("(") && m.endsWith(")")) {
            String temp = m.substring(1, (m.length() - 1));
            isB = isBalanced(temp, 0);

            if (!isB) {
                temp = m.substring(1, m.length());
                isB = isBalanced(temp, 0);

                if (!isB) {
                    temp = m.substring(0, m.length() - 1);
                    isB = isBalanced(temp, 0);
                    if (isB)
                        m = temp;
                } else {
                    m = temp;
                    // Dropping the first character moves the start offset forward by one.
                    iniOff++;
                }
            } else {
                m = temp;

                iniOff++;
            }

        } else if (m.startsWith("(")) {
            // "(CH3)2" stays as it is because "CH3)2" is unbalanced.
            String temp = m.substring(1);
            isB = isBalanced(temp, 0);
            if (isB) {
                m = temp;

                iniOff++;
            }
        } else if (m.endsWith(")")) {
            // Dropping a closing bracket leaves the start offset unchanged.
            String temp = m.substring(0, m.length() - 1);
            isB = isBalanced(temp, 0);

            if (isB)
                m = temp;
        }

        if (m.startsWith("{") && m.endsWith("}")) {
            String temp = m.substring(1, (m.length() - 1));
            isB = isBalanced(temp, 1);

            if (!isB) {
                temp = m.substring(1, m.length());
                isB = isBalanced(temp, 1);
                if (!isB) {
                    temp = m.substring(0, m.length() - 1);
                    isB = isBalanced(temp, 1);
                    if (isB)
                        m = temp;
                } else {
                    m = temp;
                    iniOff++;
                }
            } else {
                m = temp;

                iniOff++;
            }

        } else if (m.startsWith("{")) {
            String temp = m.substring(1);
            isB = isBalanced(temp, 1);
            if (isB) {
                m = temp;

                iniOff++;
            }
        } else if (m.endsWith("}")) {
            String temp = m.substring(0, m.length() - 1);
            isB = isBalanced(temp, 1);

            if (isB)
                m = temp;
        }

        if (m.startsWith("[") && m.endsWith("]")) {
            String temp = m.substring(1, (m.length() - 1));
            isB = isBalanced(temp, 2);

            if (!isB) {
                temp = m.substring(1, m.length());
                isB = isBalanced(temp, 2);
                if (!isB) {
                    temp = m.substring(0, m.length() - 1);
                    isB = isBalanced(temp, 2);
                    if (isB)
                        m = temp;
                } else {
                    m = temp;
                    iniOff++;
                }
            } else {
                m = temp;

                iniOff++;
            }

        } else if (m.startsWith("[")) {
            String temp = m.substring(1);
            isB = isBalanced(temp, 2);
            if (isB) {
                m = temp;

                iniOff++;
            }
        } else if (m.endsWith("]")) {
            String temp = m.substring(0, m.length() - 1);
            isB = isBalanced(temp, 2);

            if (isB)
                m = temp;
        }

        return m + "##" + String.valueOf(iniOff);
    }

    /**
     * Returns true if the entity doesn't have unclosed bracket characters
     *
     * @param s    string to analyse
     * @param type 0 - parenthesis; 1 - braces; 2 - square brackets
     * @return true if the string is balanced
     */
    private boolean isBalanced(String s, int type) {
        char LEFT_PAREN = '(';
        char RIGHT_PAREN = ')';
        char LEFT_BRACE = '{';
        char RIGHT_BRACE = '}';
        char LEFT_BRACKET = '[';
        char RIGHT_BRACKET = ']';
        // Only the bracket kind chosen by type is counted; other bracket characters are ignored.
        // An empty string is balanced. "a)(b" fails at the first ")", and "((a)" fails because the
        // stack is not empty at the end.
        Stack<Character> stack = new Stack<Character>();

        if (type == 0) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == LEFT_PAREN)
                    stack.push(LEFT_PAREN);

                if (s.charAt(i) == RIGHT_PAREN) {
                    if (stack.isEmpty())
                        return false;
                    if (stack.pop() != LEFT_PAREN)
                        return false;
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == LEFT_BRACE)
                    stack.push(LEFT_BRACE);
                else if (s.charAt(i) == RIGHT_BRACE) {
                    if (stack.isEmpty())
                        return false;
                    if (stack.pop() != LEFT_BRACE)
                        return false;
                }
            }
        } else {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == LEFT_BRACKET)
                    stack.push(LEFT_BRACKET);
                else if (s.charAt(i) == RIGHT_BRACKET) {
                    if (stack.isEmpty())
                        return false;
                    if (stack.pop() != LEFT_BRACKET)
                        return false;
                }
            }
        }

        return stack.isEmpty();
    }


    /**
     * Copies the bundled model for type 0 (IUPAC) or 1 (ALL) from the classpath into the working
     * directory and points myModel at the copy. Other types leave myModel as it was. The copy is
     * deleted when the JVM exits.
     */
    private void loadModelFiles(int t) {
        try {
            byte[] bytes = new byte[1024];
            if (t == 0) {
                ClassLoader classLoader = getClass().getClassLoader();
                InputStream instream = classLoader.getResourceAsStream(MODELIUPAC);

                // Keeps the text after the last "/", so "CRF/modelIUPAC.crf" becomes
                // "temp-modelIUPAC.crf".
                myModelIUPAC = "temp-" + MODELIUPAC.substring(MODELIUPAC.lastIndexOf("/") + 1, MODELIUPAC.length());

                fileMyModelIUPAC = new File(myModelIUPAC);
                fileMyModelIUPAC.deleteOnExit();

                OutputStream out = new FileOutputStream(fileMyModelIUPAC);

                int read = 0;
                // read returns -1 at end of stream, and only the bytes actually read are written.
                while ((read = instream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                instream.close();
                out.flush();
                out.close();
                myModel = myModelIUPAC;
            } else if (t == 1) {
                ClassLoader classLoader = getClass().getClassLoader();
                InputStream instream = classLoader.getResourceAsStream(MODELALL);
                myModelALL = "temp-" + MODELALL.substring(MODELALL.lastIndexOf("/") + 1, MODELALL.length());
                fileMyModelALL = new File(myModelALL);
                fileMyModelALL.deleteOnExit();

                OutputStream out = new FileOutputStream(fileMyModelALL);

                int read = 0;

                while ((read = instream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                instream.close();
                out.flush();
                out.close();
                myModel = myModelALL;
            }
        } catch (IOException e) {
            System.err.println("Error copying the model.");
        }
    }


}
