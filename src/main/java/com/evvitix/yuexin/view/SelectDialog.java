/*
 * Shows five buttons, and each sends a fixed question-filter code to the caller's questionManager.
 * The codes are 1 for question, 2 for my questions, 3 for solved, 4 for unresolved and 5 for all.
 * The buttons get their shared listener in onCreate, so no code can be sent before the dialog is
 * created.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvitix.yuexin.R;

public class SelectDialog extends AlertDialog {

					private Button btQuestion;
					private Button btMyQuestions;
					private Button btSolved;
					private Button btUnresolved;
					private Button btAll;

					private DialogInterface mInterface;
					private Context mContext;

					public SelectDialog(Context context,DialogInterface mSearchDialogInterface) {
						super(context);
						mContext = context;
						this.mInterface= mSearchDialogInterface;
					}

					private View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The code comes from the button's id, not from the order of the
							// cases, so btnMyQuestions sends 2 even though it is checked after
							// btnUnresolved.
							switch (v.getId()) {
							case R.id.btnQuestion:
								mInterface.questionManager(1);
								break;
							case R.id.btnSolved:
								mInterface.questionManager(3);
								break;
							case R.id.btnUnresolved:
								mInterface.questionManager(4);
								break;
							case R.id.btnMyQuestions:
								mInterface.questionManager(2);
								break;
							case R.id.btnAll:
								mInterface.questionManager(5);
								break;
							default:
								break;
							}
						}
					};

					/**
					 * Same as the first constructor, but with an explicit theme resource.
					 */
					public SelectDialog(Context context, int theme, DialogInterface mSearchDialogInterface) {
						super(context, theme);
						mContext = context;
						this.mInterface= mSearchDialogInterface;
					}

					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						// Every one of the five buttons must exist in this layout, because each is
						// given the listener right after lookup.
						setContentView(R.layout.dialog);
						btQuestion = (Button) findViewById(R.id.btnQuestion);
						btMyQuestions = (Button) findViewById(R.id.btnMyQuestions);
						btSolved = (Button) findViewById(R.id.btnSolved);
						btUnresolved = (Button) findViewById(R.id.btnUnresolved); 
						btAll = (Button) findViewById(R.id.btnAll);
						btQuestion.setOnClickListener(listener);
						btMyQuestions.setOnClickListener(listener);
						btSolved.setOnClickListener(listener);
						btUnresolved.setOnClickListener(listener);
						btAll.setOnClickListener(listener);
					}		

					public interface DialogInterface{
						public void questionManager(int questionType);
					}
}
