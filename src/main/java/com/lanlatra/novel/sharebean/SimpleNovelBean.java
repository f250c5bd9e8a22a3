/*
 * Holds one book's id, name, author, cover, score and intro behind getters, and compares books by
 * all six fields. Being Serializable lets a whole bean travel in a route's extras, which the tests
 * read back through getSerializable.
 */
package com.lanlatra.novel.sharebean;

import java.io.Serializable;
import java.util.Objects;

/** A book as the lists show it; also handed to the detail page as a route extra. */
public class SimpleNovelBean implements Serializable {

    private String bookId;
    private String bookName;
    private String authorName;
    private String cover;
    private float score;
    private String intro;

    public String getBookId() { return bookId; }

    public String getBookName() { return bookName; }

    public String getAuthorName() { return authorName; }

    public String getCover() { return cover; }

    public float getScore() { return score; }

    public String getIntro() { return intro; }

    @Override
    public boolean equals(Object o) {
        // A null or an object of another class gives false; an instance of a subclass passes this
        // check.
        if (!(o instanceof SimpleNovelBean)) return false;
        SimpleNovelBean b = (SimpleNovelBean) o;
        return Objects.equals(bookId, b.bookId) && Objects.equals(bookName, b.bookName)
                && Objects.equals(authorName, b.authorName) && Objects.equals(cover, b.cover)
                && score == b.score && Objects.equals(intro, b.intro);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields that equals compares, with the score boxed to a Float.
        return Objects.hash(bookId, bookName, authorName, cover, score, intro);
    }
}
