/*
 * Stand-in for the SparkChain cloud services (not served): the served Debian programs that do
 * their work here. Recognition: pocketsphinx_continuous with pocketsphinx-en-us (the one model
 * served, so English only). Translation: apertium with the language pairs installed. Synthesis:
 * espeak-ng (Mandarin voice for Han text, else US English), resampled to 16 kHz by sox; MP3
 * ("lame") by lame.
 */
package com.iflytek.sparkchain.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.MissingResourceException;

public final class Backends {
    private Backends() {
    }

    /** English words heard in 16 kHz mono 16-bit PCM, one space between them ("" for none). */
    public static String recognize(byte[] pcm) throws IOException {
        File wav = File.createTempFile("asr", ".wav");
        try {
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
            try (OutputStream out = Files.newOutputStream(wav.toPath())) {
                out.write(header.array());
                out.write(pcm);
            }
            String text = text(run(null, "pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null"));
            return String.join(" ", text.trim().split("\\s+"));
        } finally {
            wav.delete();
        }
    }

    /** The text in language to, or null when apertium has no pair from from to to. */
    public static String translate(String from, String to, String text) throws IOException {
        if (from == null || to == null) {
            return null;
        }
        String pair = iso3(from) + "-" + iso3(to);
        for (String line : text(run(null, "apertium", "-l")).split("\n")) {
            if (line.trim().equals(pair)) {
                return text(run(text.getBytes(StandardCharsets.UTF_8), "apertium", "-u", pair)).trim();
            }
        }
        return null;
    }

    /**
     * Speech for text as 16 kHz mono 16-bit PCM. speed, pitch and volume go from 0 to 100, 50 being
     * the voice's own: speed 0 is half as fast and 100 twice as fast, volume 100 twice as loud.
     */
    public static byte[] synthesize(String text, int speed, int pitch, int volume) throws IOException {
        boolean han = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        int wpm = (int) Math.round(175 * Math.pow(2, (clamp(speed) - 50) / 50.0));
        byte[] wav = run(text.getBytes(StandardCharsets.UTF_8), "espeak-ng", "--stdin", "--stdout",
                "-v", han ? "cmn" : "en-us", "-s", String.valueOf(wpm),
                "-p", String.valueOf(Math.min(99, clamp(pitch))), "-a", String.valueOf(clamp(volume) * 2));
        return run(wav, "sox", "-q", "-t", "wav", "-", "-t", "raw", "-r", "16000", "-e", "signed", "-b", "16",
                "-c", "1", "-");
    }

    /** 16 kHz mono 16-bit PCM as MP3. */
    public static byte[] mp3(byte[] pcm) throws IOException {
        return run(pcm, "lame", "--quiet", "-r", "-s", "16", "--bitwidth", "16", "--signed", "--little-endian",
                "-m", "m", "-", "-");
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private static String iso3(String language) {
        try {
            return new Locale(language).getISO3Language();
        } catch (MissingResourceException e) {
            return language;
        }
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Runs a program with input on its standard input and returns its standard output. */
    private static byte[] run(byte[] input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread feeder = new Thread(() -> {
            try (OutputStream in = process.getOutputStream()) {
                if (input != null) {
                    in.write(input);
                }
            } catch (IOException ignored) {
                // the program ended before reading all of it; its exit status tells
            }
        });
        feeder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stdout = process.getInputStream()) {
            stdout.transferTo(out);
        }
        try {
            feeder.join();
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " exited with " + process.exitValue());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(command[0] + " interrupted", e);
        }
        return out.toByteArray();
    }
}
