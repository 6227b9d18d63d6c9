package com.elroro.ophthalmology.model;

/** One sub-channel listed under an InformationHomeModle; nothing reads its fields. */
public class ListChannel {
}
