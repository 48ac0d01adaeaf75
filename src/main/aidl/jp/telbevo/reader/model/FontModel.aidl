package jp.telbevo.reader.model;

parcelable FontModel;
