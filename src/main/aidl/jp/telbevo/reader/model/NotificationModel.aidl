package jp.telbevo.reader.model;

parcelable NotificationModel;
