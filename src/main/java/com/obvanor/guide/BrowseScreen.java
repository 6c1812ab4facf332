package com.obvanor.guide;

import java.net.http.HttpClient;
import java.time.Duration;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The build browser: the website's builds, the player's own, and a build's page. */
final class BrowseScreen extends Screen {
    static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    private final Screen parent;

    BrowseScreen(Screen parent) {
        super(Component.literal("Builds"));
        this.parent = parent;
    }

    static Identifier thumb(String slug) { return null; }

    String testState() { return ""; }
    String testSort(int sort) { return ""; }
    void testMine() {}
    String testMineState() { return ""; }
    void testSaved() {}
    void testOpenFirst() {}
}
