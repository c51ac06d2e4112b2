/*
 * Lists the names of the entries in a directory that match a simple glob and replies with them as
 * one newline-separated string. An empty path defaults to the working directory and an empty
 * pattern to "*". A missing or unreadable directory gives an empty reply.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.os.PatternMatcher;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import java.io.File;
import java.io.FilenameFilter;

public class Ls extends AbstractFunctionCall
{


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 2) {
            throwIllegalArgumentException(Arg.TWO);
        }

        String absolutePath = (String) args[0];
        String stringPattern = (String) args[1];

        Log.d("[CLIENT][CONTROLLER] QA: list '", absolutePath, "/", stringPattern);

        if (absolutePath.isEmpty()) {
            absolutePath = ".";
        }

        if (stringPattern.isEmpty()) {
            stringPattern = "*";
        }

        // In Android's simple glob, '.' matches any one character and '*' repeats the character
        // before it, so ".*" matches any name.
        final PatternMatcher patternMatcher = new PatternMatcher(stringPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);


        File currentDirectory = new File(absolutePath);

        // The pattern is tested against each entry name only, and listFiles returns entries in no
        // guaranteed order.
        File[] files = currentDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                Log.v("public boolean accept(dir='", dir, "', filename='", filename, "')");
                return patternMatcher.match(filename);
            }
        });

        StringBuilder sb = new StringBuilder();

        // listFiles returns null when the path is not a readable directory, and the reply then
        // stays empty.
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                sb.append(files[i].getName());
                // No newline follows the last name, so entries "a" and "b" give "a\nb".
                if (i < files.length - 1) {
                    sb.append('\n');
                }
            }
        }

        returnValues(sb.toString());
    }

}
