// Stand-in for install4j's API type com.install4j.api.screens.Console, written from the scripts' calls.
package com.install4j.api.screens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;

/** The text console of a console-mode run: questions go out, answers come in line by line. */
public class Console {
    private final BufferedReader in;
    private final PrintStream out;

    /** A console on standard input and output. */
    public Console() {
        this(System.in, System.out);
    }

    public Console(InputStream in, PrintStream out) {
        this.in = new BufferedReader(new InputStreamReader(in));
        this.out = out;
    }

    /** Asks until the answer is yes or no; an empty answer, or closed input, takes the default. */
    public boolean askYesNo(String question, boolean defaultValue) throws IOException {
        while (true) {
            out.print(question + (defaultValue ? " [Y/n] " : " [y/N] "));
            out.flush();
            String answer = in.readLine();
            if (answer == null) {
                out.println();
            }
            if (answer == null || answer.isBlank()) {
                return defaultValue;
            }
            answer = answer.trim().toLowerCase(Locale.ROOT);
            if (answer.equals("y") || answer.equals("yes")) {
                return true;
            }
            if (answer.equals("n") || answer.equals("no")) {
                return false;
            }
        }
    }

    /** Returns once the user presses Enter (or the input is closed). */
    public void waitForEnter() throws IOException {
        out.print("Press Enter to continue ");
        out.flush();
        if (in.readLine() == null) {
            out.println();
        }
    }
}
