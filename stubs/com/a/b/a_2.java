/*
 * Stand-in for the outside root checker that the app calls as com.a.b.a_2, which no registry
 * serves: a small working replacement with just the four members RootInfoFragment calls. The
 * binary search is handed on to RootBeer.
 */
package com.a.b;

import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class a_2 {

    private a_2() {
    }

    /** Is root available: an su binary is present. */
    public static boolean d() {
        return new RootBeer(null).checkForSuBinary();
    }

    /** Has root access been given: su runs id as uid 0. */
    public static boolean b() {
        return run("id\nexit\n", "su").contains("uid=0");
    }

    /** Is BusyBox available: a busybox binary is present. */
    public static boolean c() {
        return new RootBeer(null).checkForBusyBoxBinary();
    }

    /** The BusyBox version that the binary prints about itself, such as v1.35.0, or "". */
    public static String a() {
        for (String word : run("", "busybox").split("\\s+")) {
            if (word.matches("v\\d+(\\.\\d+)*.*")) {
                return word;
            }
        }
        return "";
    }

    /** Runs a command with the given input and returns what it prints, or "" when it can't run. */
    private static String run(String input, String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write(input.getBytes());
            in.close();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString();
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
