/*
 * Builds a FIT workout file from a plan on a background thread and reports its path to a listener.
 * doInBackground handles only a WorkoutFitCreater. getTrainingItems flattens the plan into steps,
 * each group followed by its repeat title. exportWorkoutFit then writes, through FitEncode, a File
 * ID message, one workout step message per written item and a closing workout message. A null path
 * from any failed stage suppresses the callback in onPostExecute, so setFitCreaterListener must be
 * called before the task finishes for the result to arrive.
 */
package com.belleria.connect.fitconverter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WktStepTarget;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutStepMesg;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.Step;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.TopicSteps;
import com.belleria.connect.data.Topics;
import com.belleria.connect.data.TrainingItem;
import com.belleria.connect.data.TrainingStep;
import com.belleria.connect.data.TrainingTitle;
import com.belleria.connect.device.x2.WorkoutFitCreater;

import java.util.ArrayList;
import java.util.List;

public class FitCreater extends AsyncTask<Void, Integer, String>{

	public final String TAG =  FitCreater.class.getSimpleName();

	private Context m_AppContext = null;
	private FitCreaterData m_FitCreaterData = null;
	private FitCreaterListener m_FitCreaterListener = null;

	protected FitEncode m_FitEncode;

	public FitCreater(Context context, FitCreaterData fitCreaterData) {
		m_FitCreaterData = fitCreaterData;
		m_AppContext = context.getApplicationContext();

		m_FitEncode = new FitEncode(context, m_FitCreaterData);
	}//FitCreater

	public void setFitCreaterListener (FitCreaterListener fitCreaterListener) {
		m_FitCreaterListener = fitCreaterListener;
	}//setFitCreaterListener

	@Override
	protected String doInBackground(Void... params) {
		Log.d (TAG, "doInBackground");

		String filePath = null;

		// Any other FitCreaterData type falls through and yields null, so no callback fires for
		// it.
		if (m_FitCreaterData instanceof WorkoutFitCreater) {
			filePath = exportWorkoutFit((WorkoutFitCreater) m_FitCreaterData);
		}

		return filePath;
	}//doInBackground

	@Override
	protected void onPostExecute(String filePath) {
		super.onPostExecute(filePath);

		// Failure is signalled only by silence: the listener is not called when the export returns
		// null.
		if (filePath == null) return;

		if (m_FitCreaterListener != null)
			m_FitCreaterListener.onResult (m_FitCreaterData, filePath);
	}//onPostExecute


//|------------------------------------------
//| private methods
//|------------------------------------------

	private String exportWorkoutFit(WorkoutFitCreater workoutFitCreater) {
		Log.d (TAG, "exportWorkoutFit");

		// Null or empty items mean the plan has nothing exportable, and no file is opened in that
		// case.
		List<TrainingItem> trainingItems = getTrainingItems(workoutFitCreater.mPlan);
		if (trainingItems == null || trainingItems.isEmpty())
			return null;

		// Normalizes the folder in place on the caller's object; for example, "exports" becomes
		// "exports/" and keeps the slash for any later use of that object.
		workoutFitCreater.exportFolderPath = workoutFitCreater.exportFolderPath.endsWith("/") ?
				workoutFitCreater.exportFolderPath : workoutFitCreater.exportFolderPath + "/";

		String filePath = workoutFitCreater.exportFolderPath + workoutFitCreater.fileName;
		if (m_FitEncode.OpenFileEncoder(filePath) == true)
		{
			Log.d (TAG, " FitEncode open file");

	        // Every FIT file MUST contain a File ID message
	        FileIdMesg fileIdMesg = new FileIdMesg();
	        fileIdMesg.setLocalNum(0);
	        fileIdMesg.setType(File.WORKOUT);
	        // The FIT SDK has no manufacturer id for this maker; DEVELOPMENT (255) is the SDK's id for
	        // makers without one of their own.
	        fileIdMesg.setManufacturer(Manufacturer.DEVELOPMENT);
	        fileIdMesg.setProduct(m_FitCreaterData.productID);
	        m_FitEncode.writeFileIdMesg(fileIdMesg); // Encode the FileIDMesg


	        // index counts step messages written and becomes numValidSteps; lastRepeatIndex is the
	        // first index after the previous title.
	        int lastRepeatIndex = 0;
			int stepSeq = 0;
	        int index = 0;
	        // Example: topic A with steps S1, S2 and loop 3, then topic B with S3 and loop 1,
	        // flatten to S1, S2, T3, S3, T1. S1 and S2 get message indexes 0 and 1. T3 becomes a
	        // repeat message at index 2 with durationStep 0 and repeatSteps 3, and lastRepeatIndex
	        // becomes 3. S3 gets index 3. T1 only moves lastRepeatIndex to 4 and writes nothing,
	        // so numValidSteps ends at 4.
	        for (TrainingItem item : trainingItems) {
				WorkoutStepMesg workoutStepMesg = new WorkoutStepMesg();

				// item type 0: title (repeat block), 1: step
				if (item.getItemType() == 0) {
					int loop = ((TrainingTitle) item).getLoop();
					// A loop of 1 or less writes no repeat message and does not advance index; it
					// only marks where the next repeat block starts.
					if (loop > 1) {
						workoutStepMesg.setDurationType(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT);
						// durationStep points back to the first step of this block, which is the
						// message index just after the previous title.
						workoutStepMesg.setDurationStep((long) lastRepeatIndex);
						workoutStepMesg.setRepeatSteps((long) loop);
						workoutStepMesg.setMessageIndex(index);
						lastRepeatIndex = index + 1;
					} else {
						lastRepeatIndex = index;
						continue;
					}//if
				} else if (item.getItemType() == 1) {
					stepSeq++;

					TrainingStep step = (TrainingStep)item;
					workoutStepMesg.setDurationType(WktStepDuration.TIME);
					workoutStepMesg.setWktStepName("Step" + stepSeq);

					workoutStepMesg.setDurationTime((float)step.getStep().getDuration());
					// Power takes precedence, so a step with both power and heart-rate data gets
					// only a power target. A limit of 0 or below leaves that bound unset.
					if (step.getStep().hasPower()) {
						workoutStepMesg.setTargetType(WktStepTarget.POWER);
						if (step.getStep().getFtpMin() > 0) {
							workoutStepMesg.setCustomTargetPowerLow((long) step.getStep().getFtpMin());
						}
						if (step.getStep().getFtpMax() > 0) {
							workoutStepMesg.setCustomTargetPowerHigh((long) step.getStep().getFtpMax());
						}
					}//if
					else if (step.getStep().hasHeartRate()) {
						workoutStepMesg.setTargetType(WktStepTarget.HEART_RATE);
						if (step.getStep().getHrmMin() > 0) {
							workoutStepMesg.setCustomTargetHeartRateLow((long) step.getStep().getHrmMin());
						}
						if (step.getStep().getHrmMax() > 0) {
							workoutStepMesg.setCustomTargetHeartRateHigh((long) step.getStep().getHrmMax());
						}
					}//if
					workoutStepMesg.setMessageIndex(index);
				}//if

				index ++;
				m_FitEncode.writeWorkoutStepMesg( workoutStepMesg );
	        }

	        WorkoutMesg workoutMesg = new WorkoutMesg();
	        // The workout name is built from the plan id; for example, plan id 42 gives
	        // "Workout_42".
	        workoutMesg.setWktName("Workout_" + workoutFitCreater.mPlan.getId());
	        workoutMesg.setNumValidSteps(index);
	        m_FitEncode.writeWorkoutMesg(workoutMesg);

	        // Closing completes the encoded file and hands it to the media scanner.
	        m_FitEncode.CloseFileEncoder();
	        Log.d (TAG, " FitEncode close file");
		} else {
			return null;
		}//if

		Log.d(TAG, "filePath=" + filePath);

		return filePath;
	}//exportWorkoutFit

	private List<TrainingItem> getTrainingItems(Plan plan) {
		// Only plans whose week is -1 are exported; any other week value returns null.
		if (plan.getWeek() != -1) {
			return null;
		}

		List<Topics> topicsList = plan.getTopicsList();
		if (topicsList == null || topicsList.isEmpty()) {
			return null;
		}

		// Only the first Topics and its first TopicItems are used, and any further entries are
		// ignored.
		List<TopicItems> topicItemsList = topicsList.get(0).getTopicItemsList();
		if (topicItemsList == null || topicItemsList.isEmpty()) {
			return null;
		}

		TopicItems topicItems = topicItemsList.get(0);
		if (topicItems == null) {
			return null;
		}

		List<TopicSteps> topicStepsList = topicItems.getTopicStepsList();
		if (topicStepsList == null || topicStepsList.isEmpty()) {
			return null;
		}

		List<TrainingItem> trainingItemList = new ArrayList<>();
		// Each TopicSteps contributes its steps followed by one TrainingTitle carrying its loop
		// count. exportWorkoutFit relies on this order because a title's repeat points back over
		// the steps just before it.
		for (TopicSteps topicSteps : topicStepsList) {
			List<Step> stepList = topicSteps.getTopicStepList();
			for (Step step : stepList) {
				trainingItemList.add(new TrainingStep(step));
			}
			trainingItemList.add(new TrainingTitle(topicSteps.getTitle(), topicSteps.getLoop()));
		}

		return trainingItemList;
	}//getTrainingItems
}
