package com.talverel.akilliokul360.base;

/**
 * One poll question with up to ten answer texts. PollQuestionAdapter hides each option whose text
 * is empty and tags the others with their numbers.
 */
public class PollQuestionModel {
    public int que_id;
    public String que_question;

    public String que_answer_1;
    public String que_answer_2;
    public String que_answer_3;
    public String que_answer_4;
    public String que_answer_5;
    public String que_answer_6;
    public String que_answer_7;
    public String que_answer_8;
    public String que_answer_9;
    public String que_answer_10;
}
