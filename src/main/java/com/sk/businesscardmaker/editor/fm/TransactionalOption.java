package com.sk.businesscardmaker.editor.fm;

/** An option whose edits go into one undo step. */
public interface TransactionalOption {
}
