package jp.telbevo.reader.service.common;

parcelable FailureReason;
