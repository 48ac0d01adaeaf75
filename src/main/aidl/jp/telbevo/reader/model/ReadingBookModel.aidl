package jp.telbevo.reader.model;

parcelable ReadingBookModel;
