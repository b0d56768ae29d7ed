package com.gallelio.ui.custom;

import org.readium.r2_streamer.model.publication.link.Link;

/**
 * A spine item of a book: href relative to the book folder, bookTitle its label.
 */
public class CustomLink extends Link {
}
