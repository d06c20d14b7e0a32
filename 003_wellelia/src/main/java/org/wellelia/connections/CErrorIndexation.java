package org.wellelia.connections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.AttributeTable;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.inforeader.MedianValue;
import org.wellelia.inforeader.MinMaxValues;
import org.wellelia.inforeader.QuartileValues;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class is responsible to do the prioritization. it have function to save, lad, calculate etc.
 *
 *
 */
public class CErrorIndexation extends AbstractConnection implements ConnectionFileChanger{
	public static enum Assignment {
		min, max
	}

	/**
	 * One threshold rule for one input file: when active and its condition holds for a pixel
	 * value, the pixel is pushed to the min or max of the result.
	 */
	public class CThreshold {
		private Boolean activate = false;
		/**
		 * This is the Condition for the threshold ie <, >, <=, >=
		 */
		private String condition;
		/**
		 * This is the Value for the threshold in percent
		 * If the Mode = percentage
		 */
		private float valuePerc;
		/**
		 * This is the Mode of the threshold
		 */
		private Mode mode;

		/**
		 * This is the assignment to the Value if the conditon is satisfied
		 */
		private Assignment assignment;

		/**
		 * Thi is the real Value of the threshold. This speciffies the saved value directly
		 * if Mode = value
		 * it saved the Value in percentage first! set by min and max wich is getting first in the preprocessing
		 * then it is calculated for the real value.
		 */
		private float valueReal;

		/**
		 * Constructor of Threshold
		 */
		public CThreshold() {
			this.activate = false;
		}

		/**
		 * Constructor with all attributes needed
		 * @param activate
		 * @param cond
		 * @param valPerc
		 * @param valReal
		 * @param mode
		 * @param ass
		 */
		public CThreshold(Boolean activate, String cond, float valPerc, float valReal, Mode mode, Assignment ass) {
			this.activate = activate;
			this.condition = cond;
			this.valuePerc = valPerc;
			this.mode = mode;
			assignment = ass;
			this.valueReal = valReal;
		}

		/**
		 * checks if threshold is activated
		 * @return
		 */
		public Boolean getActivate() {
			return activate;
		}

		/**
		 * returns the assignment to the threshold
		 * @return
		 */
		public Assignment getAssignment() {
			return assignment;
		}

		/**
		 * returns the Condition fo the threshold
		 * @return
		 */
		public String getCondition() {
			return condition;
		}

		/**
		 * returns the Mode
		 * @return
		 */
		public Mode getMode() {
			return mode;
		}

		/**
		 * returns the value in percent
		 * @return
		 */
		public float getValuePerc() {
			return valuePerc;
		}

		/**
		 * returns the Value in real (set from percentage)
		 * @return
		 */
		public float getValueReal() {
			return valueReal;
		}

		/**
		 * Sets the threshold activate
		 * @param activate
		 */
		public void setActivate(Boolean activate) {
			this.activate = activate;
		}

		/**
		 * Sets assignment to min or max
		 * @param assignment
		 */
		public void setAssignment(Assignment assignment) {
			this.assignment = assignment;
		}

		/**
		 * sets the condition (<, <=, >, >=)
		 * @param condition
		 */
		public void setCondition(String condition) {
			this.condition = condition;
		}

		/**
		 * sets the Mode of the Threshold
		 * @param mode
		 */
		public void setMode(Mode mode) {
			this.mode = mode;
		}

		/**
		 * sets the value in percentge
		 * @param value
		 */
		public void setValuePerc(float value) {
			this.valuePerc = value;
		}

		/**
		 * sets the Value in real
		 * @param valueReal
		 */
		public void setValueReal(float valueReal) {
			this.valueReal = valueReal;
		}

	}

	/**
	 * This is the enum for the mode (percentage or value input)
	 *
	 */
	public static enum Mode {
		percentage, value
	};

	/**
	 * number of rows of the input raster files
	 */
	private int rowCount = 0;

	/**
	 * this is the list with a weighting for every file added
	 */
	private List<Float> weightList = new ArrayList<Float>();

	/**
	 * this is the list with the inversion flag of the weighting for every file added
	 */
	private List<Boolean> negWeightList = new ArrayList<Boolean>();

	/**
	 * This is the List of Rewards. an entry on position 0 corresponds to the file
	 * at position 0 in the selected files list
	 */
	private List<CThreshold> threshold1 = new ArrayList<CThreshold>();

	/**
	 * This is the List of Penalties. an entry on position 0 corresponds to the file
	 * at position 0 in the selected files list
	 */
	private List<CThreshold> threshold2 = new ArrayList<CThreshold>();

	/**
	 * maxValue bind the biggest output value
	 */
	private float maxValue = -Float.MAX_VALUE;

	/**
	 * minValue bind the smallest output value
	 */
	private float minValue = Float.MAX_VALUE;

	/**
	 * Per-file error bounds; solveDependencies copies one of them into weightList for the
	 * BEST_CASE and WORST_CASE cases.
	 */
	private List<Float> lowerError = new ArrayList<Float>();
	private List<Float> upperError = new ArrayList<Float>();
	/**
	 * Holds one of WORST_CASE, NORMAL or BEST_CASE; the sign is flipped per inverted file in
	 * solveDependencies.
	 */
	private int errorCase = NORMAL;

	public static final int WORST_CASE = -1;
	public static final int BEST_CASE = 1;
	public static final int NORMAL = 0;

	/**
	 * Binds the method which is used to add up the RasterFiles
	 */
	private CIndexation.AggregationMethod method = CIndexation.AggregationMethod.ADDITIVE;

	/**
	 * calculates weather the threshold must assigned
	 *
	 *
	 * @param tmpValue
	 *            Value of the Input File
	 * @param fileIndex
	 *            Index of the File
	 * @return Float.MIN_NORMAL if the assignment is min, Float.MAX_VALUE if the
	 *         assignment is max. if no penalty and no reward it is 0.
	 */
	private float calculateThreshold(double tmpValue, int fileIndex) {

		// threshold1 is checked first and its first matching condition returns at once, so a pixel
		// that satisfies threshold1 never reaches threshold2.
		CThreshold tmpRewPen = this.threshold1.get(fileIndex);
		float outVal = 0.0f;

		/**
		 * First check threshold1
		 */
		if (tmpRewPen.getActivate()) {

			// The condition string must be exactly "<", ">", "<=" or ">="; any other string
			// matches nothing and the threshold has no effect.
			if ((tmpRewPen.getCondition().equals("<")) && (tmpValue < Float.valueOf(tmpRewPen.getValueReal()))) {
				if (tmpRewPen.getAssignment() == Assignment.min) {
					return Float.MIN_NORMAL;
				} else {
					return Float.MAX_VALUE;
				}
			} else {
				if ((tmpRewPen.getCondition().equals(">")) && (tmpValue > Float.valueOf(tmpRewPen.getValueReal()))) {
					if (tmpRewPen.getAssignment() == Assignment.min) {
						return Float.MIN_NORMAL;
					} else {
						return Float.MAX_VALUE;
					}
				}

				else {
					if ((tmpRewPen.getCondition().equals("<=")
							&& (tmpValue <= Float.valueOf(tmpRewPen.getValueReal())))) {
						if (tmpRewPen.getAssignment() == Assignment.min) {
							return Float.MIN_NORMAL;
						} else {
							return Float.MAX_VALUE;
						}

					} else {
						if ((tmpRewPen.getCondition().equals(">="))
								&& (tmpValue >= Float.valueOf(tmpRewPen.getValueReal()))) {
							if (tmpRewPen.getAssignment() == Assignment.min) {
								return Float.MIN_NORMAL;
							} else {
								return Float.MAX_VALUE;
							}
						}

					}
				}
			}
		}

		tmpRewPen = this.threshold2.get(fileIndex);
		/**
		 * Then check threshold2
		 */
		if (tmpRewPen.getActivate()) {

			if ((tmpRewPen.getCondition().equals("<")) && (tmpValue < Float.valueOf(tmpRewPen.getValueReal()))) {
				if (tmpRewPen.getAssignment() == Assignment.min) {
					return Float.MIN_NORMAL;
				} else {
					return Float.MAX_VALUE;
				}
			} else {
				if ((tmpRewPen.getCondition().equals(">")) && (tmpValue > Float.valueOf(tmpRewPen.getValueReal()))) {
					if (tmpRewPen.getAssignment() == Assignment.min) {
						return Float.MIN_NORMAL;
					} else {
						return Float.MAX_VALUE;
					}
				}

				else {
					if ((tmpRewPen.getCondition().equals("<=")
							&& (tmpValue <= Float.valueOf(tmpRewPen.getValueReal())))) {
						if (tmpRewPen.getAssignment() == Assignment.min) {
							return Float.MIN_NORMAL;
						} else {
							return Float.MAX_VALUE;
						}

					} else {
						if ((tmpRewPen.getCondition().equals(">="))
								&& (tmpValue >= Float.valueOf(tmpRewPen.getValueReal()))) {
							if (tmpRewPen.getAssignment() == Assignment.min) {
								return Float.MIN_NORMAL;
							} else {
								return Float.MAX_VALUE;
							}
						}

					}
				}
			}
		}

		// 0 means no threshold matched. Callers treat 0, Float.MIN_NORMAL and Float.MAX_VALUE as
		// three distinct signals, so a threshold must never return another value.
		return outVal;
	}

	/**
	 * Creates the final File
	 *
	 * @param tmpFile
	 *            file with the Values and nodata on not needed places
	 * @param endFile
	 *            new File created with the real connection values (no data on
	 *            not needed place)
	 * @return the endFile
	 * @throws IOException
	 * @throws RasterFileException
	 */
	private RasterFileInformation fillPlaceholder(RasterFileInformation tmpFile, RasterFileInformation endFile)
			throws IOException, RasterFileException {

		float tmpStatus = 0.0f;
		// The progress step assumes every row adds the same share, e.g. 200 rows give 0.5 % per
		// row.
		float tmpSteps = 100.0f / rasterFileList.get(0).getNRows();

		/**
		 * Create the Geotif File through the GDAL Subsystem
		 */

		endFile.createNewFile(tmpFile, gdalconstConstants.GDT_Float32, NO_DATA);

		if (workerStatus != null) {
			this.workerStatus.setProgressName("Prioritization Step 2/2 " + getOutputFile().getName());
			this.workerStatus.refreshPercentage(tmpStatus);
		}

		/**
		 * create Array for the Data from the Input File
		 */
		Band band = tmpFile.getBand(gdalconstConstants.GA_ReadOnly);
		int ySize = band.getYSize();
		int xSize = band.GetXSize();
		float[] dData = new float[xSize];

		/**
		 * open the OutputFile
		 */
		Band bandOut = endFile.getBand(gdalconstConstants.GA_Update);

		// dann füllen
		for (int i = 0; i < ySize; i++) {
			band.ReadRaster(0, i, xSize, 1, dData);

			/**
			 * set max/min to replace the placeholder
			 */
			for (int j = 0; j < dData.length; j++) {

				// The placeholders written in step 1 become the largest and smallest real output
				// values found during aggregation. A pixel whose real sum happens to equal one of
				// these two floats is replaced as well.
				if (dData[j] == Float.MAX_VALUE) {
					dData[j] = this.maxValue;
				}

				else if (dData[j] == Float.MIN_NORMAL) {
					dData[j] = this.minValue;
				}

			}

			bandOut.WriteRaster(0, i, xSize, 1, dData);

			if (workerStatus != null) {
				tmpStatus += tmpSteps;
				this.workerStatus.refreshPercentage(tmpStatus);
			}
		}

		endFile.unlock();
		tmpFile.unlock();
		endFile.refresh();

		return endFile;
	}

	/**
	 * Get the name and the properties of a file returns an Element from the
	 * current connection.
	 */
	@Override
	public Element getConnectionElement() {
		Element eCon = super.getConnectionElement();

		eCon.setAttribute("AggregationMethod", this.method.toString());
		// errorCase is stored by name. An int other than the three constants writes no attribute,
		// and loading then leaves errorCase unchanged.
		if (this.errorCase == BEST_CASE) {
			eCon.setAttribute("errorCase", "BEST_CASE");
		} else {
			if (this.errorCase == WORST_CASE) {
				eCon.setAttribute("errorCase", "WORST_CASE");
			} else {
				if (this.errorCase == NORMAL) {
					eCon.setAttribute("errorCase", "NORMAL");
				}
			}
		}

		for (int i = 0; i < this.rasterFileList.size(); i++) {
			Element eGewichtung = new Element("weighting");
			// if the current index is higher then weightlist set 0 for
			// weighting
			if (!(this.weightList.size() >= i + 1)) {
				eGewichtung.setAttribute("weight", (new Float(0)).toString());
			} else {
				eGewichtung.setAttribute("weight", (this.weightList.get(i)).toString());
			}
			if (!(this.negWeightList.size() >= i + 1)) {
				eGewichtung.setAttribute("isNeg", (new Boolean(false)).toString());
			} else {
				eGewichtung.setAttribute("isNeg", (this.negWeightList.get(i)).toString());
			}
			if (!(this.lowerError.size() >= i + 1)) {
				eGewichtung.setAttribute("lowerError", (new Float(0)).toString());
			} else {
				eGewichtung.setAttribute("lowerError", (this.lowerError.get(i)).toString());
			}
			if (!(this.upperError.size() >= i + 1)) {
				eGewichtung.setAttribute("upperError", (new Float(0)).toString());
			} else {
				eGewichtung.setAttribute("upperError", (this.upperError.get(i)).toString());
			}

			if (this.threshold1.size() >= i + 1) {
				CThreshold tmpReward = threshold1.get(i);
				if (tmpReward.getActivate()) {
					Element eReward = new Element("threshold1");
					eReward.setAttribute("condition", tmpReward.getCondition());
					// ConVal stores valuePerc in percentage mode, where valueReal is recomputed from
					// it, and valueReal in value mode.
					eReward.setAttribute("ConVal", (new Float(tmpReward.getMode() == Mode.percentage
							? tmpReward.getValuePerc() : tmpReward.getValueReal())).toString());
					if (tmpReward.getMode() == Mode.percentage) {
						eReward.setAttribute("mode", "%");
					} else {
						eReward.setAttribute("mode", "value");
					}
					eReward.setAttribute("assign", tmpReward.getAssignment().toString());

					super.addElement(eCon, eReward, this.rasterFileList.get(i));
				}
			}

			if (this.threshold2.size() >= i + 1) {

				CThreshold tmpPenalty = threshold2.get(i);
				if (tmpPenalty.getActivate()) {
					Element ePenalty = new Element("threshold2");
					ePenalty.setAttribute("condition", tmpPenalty.getCondition());
					ePenalty.setAttribute("ConVal", (new Float(tmpPenalty.getMode() == Mode.percentage
							? tmpPenalty.getValuePerc() : tmpPenalty.getValueReal())).toString());
					if (tmpPenalty.getMode() == Mode.percentage) {
						ePenalty.setAttribute("mode", "%");
					} else {
						ePenalty.setAttribute("mode", "value");
					}
					ePenalty.setAttribute("assign", tmpPenalty.getAssignment().toString());

					super.addElement(eCon, ePenalty, this.rasterFileList.get(i));

				}
			}

			super.addElement(eCon, eGewichtung, this.rasterFileList.get(i));

		}

		return eCon;
	}

	@Override
	public String getConnectionName() {
		return EConnection.errorIndexation.toString();
	}

	/**
	 * This function return a map with only Strings. This map is a collection of
	 * important variables which is used in several components of the ToolKit
	 * like Popup and so on.
	 *
	 * @return Map of all metadata of the field
	 */
	@Override
	public AttributeTable getData() {
		AttributeTable dataMap = super.getData();

		if (outputFile != null) {
			Element tmpInfo;

			try {
				// Only the first stored connection element of the output file is shown.
				tmpInfo = outputFile.getRasterFileInformationStorage().getConnectionElements().get(0);
			} catch (IOException e) {
				return dataMap;
			}

			if (tmpInfo != null) {

				String sAggregationMethod = tmpInfo.getAttributeValue("AggregationMethod");
				if (sAggregationMethod != null) {
					dataMap.put("AggregationMethod", sAggregationMethod);
				}

				String sCase = tmpInfo.getAttributeValue("errorCase");
				if (sCase != null) {
					if (sCase.equals("BEST_CASE")) {

						dataMap.put("Case", "High Case");

					} else if (sCase.equals("WORST_CASE")) {

						dataMap.put("Case", "Low Case");

					} else if (sCase.equals("NORMAL")) {

						dataMap.put("Case", "Normal");
					}
				}

				else {
					// A missing errorCase attribute is displayed literally as "nul".
					dataMap.put("Case", "nul");
				}


				List<Element> leFiles = tmpInfo.getChildren();

				for (Element eFile : leFiles) {

					// The keys are reused for every file, so with several files the map holds only
					// the last file's entries, unless AttributeTable keeps duplicates.
					dataMap.put("Filename", eFile.getAttributeValue("outputName"));
					Element eWeight = eFile.getChild("weighting");
					if (eWeight != null) {
						dataMap.put("  Weighting", eWeight.getAttributeValue("weight"));
						dataMap.put("  Inverse", eWeight.getAttributeValue("isNeg"));
						dataMap.put("  Lower Error", eWeight.getAttributeValue("lowerError"));
						dataMap.put("  Upper Error", eWeight.getAttributeValue("upperError"));
					}

					Element eThreshold1 = eFile.getChild("threshold1");
					if (eThreshold1 != null) {
						String cond = eThreshold1.getAttributeValue("condition");
						String condVal = eThreshold1.getAttributeValue("ConVal");
						String condMode = eThreshold1.getAttributeValue("mode");
						String assign = eThreshold1.getAttributeValue("assign");

						String fullString = "if Value " + cond + " " + condVal + condMode + " then: " + assign;

						dataMap.put("  Threshold1", fullString);
					}

					Element eThreshold2 = eFile.getChild("threshold2");
					if (eThreshold2 != null) {
						String cond = eThreshold2.getAttributeValue("condition");
						String condVal = eThreshold2.getAttributeValue("ConVal");
						String condMode = eThreshold2.getAttributeValue("mode");
						String assign = eThreshold2.getAttributeValue("assign");

						String fullString = "if Value " + cond + " " + condVal + condMode + " then: " + assign;

						dataMap.put("  Threshold2", fullString);
					}
				}
			}
		}
		return dataMap;
	}

	/**
	 * Return the Eroor Case of this prioritization.
	 * 
	 * @return
	 */
	public int getErrorCase() {
		return this.errorCase;
	}

	@Override
	public List<String> getInfoDependencies() {

		List<String> deps = new ArrayList<String>();
		deps.add(EInfo.minMaxValue.toString());
		deps.add(EInfo.medianValue.toString());
		deps.add(EInfo.quartileValues.toString());

		return deps;
	}

	public List<Float> getLowerError() {
		return lowerError;
	}

	/**
	 * @return the method
	 */
	public CIndexation.AggregationMethod getMethod() {
		return method;
	}

	/**
	 * @return the negWeightList
	 */
	public List<Boolean> getNegWeightList() {
		return negWeightList;
	}

	/**
	 * Get the list of the rewards
	 *
	 * @return the threshold1List
	 */
	public List<CThreshold> getThreshold1List() {
		return this.threshold1;
	}

	/**
	 * Get the list of the penalties
	 *
	 * @return the threshold2List
	 */
	public List<CThreshold> getThreshold2List() {
		return this.threshold2;
	}

	public List<Float> getUpperError() {
		return upperError;
	}

	/**
	 * Returns the weightList of the prioritization
	 *
	 * @return the weightList
	 */
	public List<Float> getWeightList() {
		return weightList;
	}

	/**
	 * This method takes the properties of a file and sets it as a file object.
	 * Problem: The repository (or the corresponding RFSet) of the file could be
	 * still not given. Therefore settings have to be done afterwards.
	 */
	@Override
	public void setConnectionElement(Element eCon) throws IOException {

		// Settings are restored only for a connection not yet marked as used. For a used one, only
		// the flag is set and the lists are kept.
		if (eCon.getAttributeValue("used").equals("false")) {
			this.used = false;

			String outputFileName = eCon.getAttributeValue("outputName");
			if (outputFileName == null) {
				throw new IOException("CPrioritization: setConnections: Error get outputName");
			}

			String sId = eCon.getAttributeValue("id");
			if (sId == null) {
				throw new IOException("CPrioritization: setConnections: Error get id");
			}

			String sAggregationMethod = eCon.getAttributeValue("AggregationMethod");
			if (sAggregationMethod != null) {
				this.method = CIndexation.AggregationMethod.valueOf(sAggregationMethod);
			} else {
				this.method = CIndexation.AggregationMethod.ADDITIVE;
			}

			String sCase = eCon.getAttributeValue("errorCase");
			if (sCase != null) {
				if (sCase.equals("BEST_CASE")) {

					this.errorCase = BEST_CASE;

				} else if (sCase.equals("WORST_CASE")) {

					this.errorCase = WORST_CASE;

				} else if (sCase.equals("NORMAL")) {

					this.errorCase = NORMAL;
				}
			}

			/*
			 * Atribute bestimmen und Prioritization zuweisen
			 */
			int id = Integer.valueOf(sId);
			this.setOutputFileName(outputFileName);
			this.setId(id);

			List<Element> leFiles = eCon.getChildren();


			this.weightList.clear();
			this.negWeightList.clear();

			this.threshold1.clear();
			this.threshold2.clear();

			this.lowerError.clear();
			this.upperError.clear();

			// Restoring needs exactly one saved child element per current file. Files are then
			// matched by output file name, not by position.
			if (!(this.rasterFileList.size() == leFiles.size())) {
				throw new IOException("CPrioritization: setConnections: Error: Files=" + this.rasterFileList.size()
						+ " Saved Files=" + leFiles.size());

			}
			/**
			 * Read the weighting, errors and thresholds of every file
			 */
			for (RasterFileInformation iFile : this.rasterFileList) {
				Element eFile = super.getChildElement(leFiles, iFile.getOutputFileName());

				if (eFile == null) {
					throw new IOException("Error get Connection Information for File " + iFile.getName());

				}

				Element weightElement = eFile.getChild("weighting");
				// weight and isNeg are required; a missing weighting element or weight attribute
				// fails here. lowerError and upperError default to 0 for older saved data.
				this.weightList.add(Float.valueOf(weightElement.getAttributeValue("weight")));
				this.negWeightList.add(Boolean.valueOf(weightElement.getAttributeValue("isNeg")));
				if (weightElement.getAttributeValue("lowerError") != null) {
					this.lowerError.add(Float.valueOf(weightElement.getAttributeValue("lowerError")));
				} else {
					this.lowerError.add(Float.valueOf(0));
				}
				if (weightElement.getAttributeValue("upperError") != null) {
					this.upperError.add(Float.valueOf(weightElement.getAttributeValue("upperError")));
				} else {
					this.upperError.add(Float.valueOf(0));
				}

				/*
				 * Get Penalty element if it exists and create it
				 */
				Element eThreshold2 = eFile.getChild("threshold2");
				if (eThreshold2 != null) {
					String condi = eThreshold2.getAttributeValue("condition");
					Float val = Float.valueOf(eThreshold2.getAttributeValue("ConVal"));
					String sMode = eThreshold2.getAttributeValue("mode");
					Mode mMode;

					// Any mode other than "%" is read as value mode, and any assign other than
					// "max" as min.
					if (sMode.equals("%")) {
						mMode = Mode.percentage;
					} else {
						mMode = Mode.value;
					}

					String sAssign = eThreshold2.getAttributeValue("assign");

					Assignment aAssign;

					if (sAssign.equals(Assignment.max.toString())) {
						aAssign = Assignment.max;
					} else {
						aAssign = Assignment.min;
					}

					// The real value starts at the stored value; solveDependencies recomputes it in
					// percentage mode.
					CThreshold tmpThreshold = new CThreshold(true, condi, val, val, mMode, aAssign);
					this.threshold2.add(tmpThreshold);
				} else {
					this.threshold2.add(new CThreshold());
				}

				Element eThreshold1 = eFile.getChild("threshold1");
				if (eThreshold1 != null) {
					String condi = eThreshold1.getAttributeValue("condition");
					Float val = Float.valueOf(eThreshold1.getAttributeValue("ConVal"));
					String sMode = eThreshold1.getAttributeValue("mode");
					Mode mMode;

					if (sMode.equals("%")) {
						mMode = Mode.percentage;
					} else {
						mMode = Mode.value;
					}

					String sAssign = eThreshold1.getAttributeValue("assign");

					Assignment aAssign;

					if (sAssign.equals(Assignment.max.toString())) {
						aAssign = Assignment.max;
					} else {
						aAssign = Assignment.min;
					}

					CThreshold tmpThreshold = new CThreshold(true, condi, val, val, mMode, aAssign);
					this.threshold1.add(tmpThreshold);
				} else {
					this.threshold1.add(new CThreshold());
				}

			}

		} else {
			this.used = true;
		}

	}

	/**
	 * Set the Error Case for this Indexation
	 * 
	 * @param errorCase
	 */
	public void setErrorCase(int errorCase) {
		this.errorCase = errorCase;
	}

	/**
	 * @param lowerError the lowerError to set
	 */
	public void setLowerError(List<Float> lowerError) {
		this.lowerError = lowerError;
	}

	/**
	 * @param method
	 *            the method to set
	 */
	public void setMethod(CIndexation.AggregationMethod method) {
		this.method = method;
	}

	/**
	 * @param negWeightList
	 *            the negWeightList to set
	 */
	public void setNegWeightList(List<Boolean> negWeightList) {
		this.negWeightList = negWeightList;
	}

	/**
	 * Setzt die Liste, von der die Reward Information statt finden. Jedes
	 * rewardlist - Element korrespondiert mit dem Element an der gleichen
	 * Stelle in der selectedFiles List.
	 *
	 * Wenn neue Files selektiert werden ist darauf zu Achten die Liste zu
	 * ersetzen.
	 *
	 * @param rewardList
	 *            the threshold1List to set
	 */
	public void setThreshold1List(List<CThreshold> rewardList) {
		this.threshold1 = rewardList;
	}

	/**
	 * Setzt die Liste, von der die Penalty Information statt finden. Jedes
	 * penaltylist - Element korrespondiert mit dem Element an der gleichen
	 * Stelle in der selectedFiles List.
	 *
	 * Wenn neue Files selektiert werden ist darauf zu Achten die Liste zu
	 * ersetzen.
	 *
	 * @param penaltyList
	 *            the threshold2List to set
	 */
	public void setThreshold2List(List<CThreshold> penaltyList) {
		this.threshold2 = penaltyList;
	}

	/**
	 * @param upperError the upperError to set
	 */
	public void setUpperError(List<Float> upperError) {
		this.upperError = upperError;
	}

	/**
	 * Fills the WeightList of the prioritization
	 *
	 * Jedes List - Element korrespondiert mit dem Element an der gleichen Stelle
	 * in der selectedFiles List. Wenn neue Files selektiert werden ist darauf zu
	 * Achten die Liste zu füllen.
	 *
	 * @param weightList
	 *            the weightList to set
	 */
	public void setWeightList(List<Float> weightList) {
		this.weightList = weightList;
	}

	/**
	 * solvedependencies
	 *
	 * @throws IOException
	 */
	@Override
	protected void solveDependencies() throws IOException {

		int tmpCase = this.errorCase;

		new InfoManager();

		/**
		 * Time to make pause
		 */
		if (workerStatus != null) {
			this.workerStatus.startPause("Resolve Dependencies");
		}
		super.solveDependencies();

		for (int i = 0; i < rasterFileList.size(); i++) {
			// the case is inverted per file, so start from the configured case each time
			tmpCase = this.errorCase;

			/**
			 * Get Mediainformation to get 1. Quartile 2. Quartile
			 */
			MedianValue medianValue = (MedianValue) this.rasterFileList.get(i)
					.getInfoReader(EInfo.medianValue.toString());
			/**
			 * Get Quartile Information
			 */
			QuartileValues quartileValues = (QuartileValues) this.rasterFileList.get(i)
					.getInfoReader(EInfo.quartileValues.toString());

			// bound2 is the distance from the median to the high quartile and bound1 the distance
			// from the low quartile to the median. For a quartile spread of 2, 3 and 7, bound1 is
			// 1 and bound2 is 4.
			float bound2 = new Float(quartileValues.getHighQuartile()) - new Float(medianValue.getMedianValue());
			float bound1 = new Float(medianValue.getMedianValue()) - new Float(quartileValues.getLowQuartile());

			// For an inverted file, the best case and the worst case swap, so BEST_CASE (1)
			// becomes WORST_CASE (-1).
			if (this.negWeightList.get(i)) {
				tmpCase = tmpCase * -1;
			}

			/**
			 * If this happen the 2. Quartile is bigger then the first, thats
			 * meen it is 20% left and 80% right or something like that.
			 */
			if (bound1 < bound2) {

				if (tmpCase == BEST_CASE) {
					this.weightList.set(i, this.lowerError.get(i));
				} else if (tmpCase == WORST_CASE) {
					this.weightList.set(i, this.upperError.get(i));
				}
			} else if (bound1 > bound2) {

				if (tmpCase == BEST_CASE) {
					this.weightList.set(i, this.upperError.get(i));
				} else if (tmpCase == WORST_CASE) {
					this.weightList.set(i, this.lowerError.get(i));
				}

			}

			/**
			 * calculate percentage value
			 */
			CThreshold tmpPenalty = this.threshold2.get(i);
			// In value mode, valueReal is used as set, and thresholds loaded from XML start at
			// the stored value. In percentage mode it is recomputed from min/max here on every run.
			if (tmpPenalty.getActivate() && tmpPenalty.getMode().equals(Mode.percentage)) {

				/**
				 * Get min/max information
				 */
				MinMaxValues minMaxValue = (MinMaxValues) this.rasterFileList.get(i)
						.getInfoReader(EInfo.minMaxValue.toString());

				float newMin = minMaxValue.getMinValue();
				float newMax = minMaxValue.getMaxValue();
				float distance = newMax - newMin;

				float perc = distance / 100;

				// A percentage is mapped onto the file's value range. With min 10, max 60 and 20
				// %, the real value is 10 + 20 * 0.5 = 20.
				float newValue = newMin + (tmpPenalty.getValuePerc() * perc);

				tmpPenalty.setValueReal(newValue);

			}

			CThreshold tmpReward = this.threshold1.get(i);
			if (tmpReward.getActivate() && tmpReward.getMode().equals(Mode.percentage)) {
				/**
				 * Get min/max information
				 */
				MinMaxValues minMaxValue = (MinMaxValues) this.rasterFileList.get(i)
						.getInfoReader(EInfo.minMaxValue.toString());

				float newMin = minMaxValue.getMinValue();
				float newMax = minMaxValue.getMaxValue();
				float distance = newMax - newMin;

				float perc = distance / 100;

				float newValue = newMin + (tmpReward.getValuePerc() * perc);

				tmpReward.setValueReal(newValue);

			}

		}

		/**
		 * Time to resume
		 */
		if (workerStatus != null) {
			this.workerStatus.endPause();
		}

	}

	/**
	 * This function writes the new File created by the process.
	 *
	 * @throws IOException
	 * @throws JDOMException
	 * @throws RasterFileException
	 */
	@Override
	public void write() throws IOException, JDOMException, RasterFileException {

		/**
		 * check if the corresponding rewards exists. If not add new Reward
		 */
		int sizeDiff = this.rasterFileList.size() - this.threshold1.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.threshold1.add(new CThreshold());
			}
		}

		/**
		 * check if the corresponding Penalty exists. If not add new Penalty
		 */
		sizeDiff = this.rasterFileList.size() - this.threshold2.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.threshold2.add(new CThreshold());
			}

		}
		sizeDiff = this.rasterFileList.size() - this.negWeightList.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.negWeightList.add(new Boolean(false));
			}

		}
		sizeDiff = this.rasterFileList.size() - this.weightList.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.weightList.add(Float.valueOf(0));
			}

		}
		sizeDiff = this.rasterFileList.size() - this.lowerError.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.lowerError.add(Float.valueOf(0));
			}

		}
		sizeDiff = this.rasterFileList.size() - this.upperError.size();
		if (sizeDiff > 0) {
			for (int i = 0; i < sizeDiff; i++) {
				this.upperError.add(Float.valueOf(0));
			}

		}

		if (workerStatus != null) {
			workerStatus.startProcess();
			this.workerStatus.setProgressName("Priosisierung id:" + this.id);
		}

		// solveDependencies may put the error bounds of the case in place of the weights; that
		// holds for this run only, and the set weights are given back at its end.
		List<Float> setWeights = new ArrayList<Float>(this.weightList);
		try {
			// This must run before aggregation, because it rewrites weights and computes the real
			// threshold values that the write loops read.
			this.solveDependencies();

			/**
			 * check the compatibility of the Files in the rasterFileList List
			 */
			if (!this.check()) {
				throw new IOException("The files are incompatible");
			}
			RasterFileInformation endFile;

			// An existing output file is reused as the target; otherwise a new file is created in the
			// output file set.
			if (outputFile == null) {
				endFile = new RasterFileInformation(outputFileSet, outputFileName,
						outputFileSet.getPath() + outputFileSet.getName() + separator + outputFileName, null);
			} else {
				endFile = outputFile;
			}
			// Step 1 writes into a TMP file holding placeholders. Step 2 then copies it into the end
			// file with the placeholders resolved, so the min/max must be known before the final
			// values are written.
			RasterFileInformation tmpFile = new RasterFileInformation(outputFileSet, "TMP" + outputFileName,
					outputFileSet.getPath() + outputFileSet.getName() + separator + "TMP" + outputFileName, null);

			/**
			 * Create the TMP Geotif File through the GDAL Subsystem
			 */
			if (!tmpFile.createNewFile(rasterFileList.get(0), gdalconstConstants.GDT_Float32, NO_DATA)) {
				throw new IOException("Error Creating new File");
			}

			// The extremes that fill the placeholders are found anew on every run.
			this.maxValue = -Float.MAX_VALUE;
			this.minValue = Float.MAX_VALUE;

			/**
			 * depending on the selected method write in the File the values
			 */
			if (this.method == CIndexation.AggregationMethod.ADDITIVE) {
				writeInFileAdditive(tmpFile);
			} else {
				writeInFileGeometric(tmpFile);
			}

			/**
			 * fill the Placeholder ie: on the borders Float.MAX_VALUE means
			 * threshold1 (reward) is satisfied, so get the max value as Reward Value
			 */

			fillPlaceholder(tmpFile, endFile);

			// A failed delete of the TMP file only prints a message; the result is still marked used.
			if (!tmpFile.delete()) {
				System.out.println("ERROR DETELING");
			}
		} finally {
			this.weightList.clear();
			this.weightList.addAll(setWeights);
		}

		this.used = true;

	}

	/**
	 * This function writes the grey values  in the final file with threshold assignment.
	 * this file will have to be prepared by the placeholder function
	 *
	 * @param file
	 *            File Information Object of the corresponding TMP file
	 * @throws IOException
	 * @throws RasterFileException
	 */
	private void writeInFileAdditive(RasterFileInformation file) throws IOException, RasterFileException {

		float tmpStatus = 0.0f;

		/**
		 * cast the raster file list to an rasterfile array
		 */
		RasterFileInformation[] rasterFileArray = new RasterFileInformation[this.rasterFileList.size()];
		for (int i = 0; i < this.rasterFileList.size(); i++) {
			rasterFileArray[i] = this.rasterFileList.get(i);
		}

		/**
		 * cast the weight list to an weight array
		 */
		Float[] weightArray = new Float[this.weightList.size()];
		for (int i = 0; i < this.weightList.size(); i++) {
			weightArray[i] = this.weightList.get(i);
		}

		/**
		 * cast the negweight list to an negweight array
		 */
		Boolean[] negWeightArray = new Boolean[this.negWeightList.size()];
		for (int i = 0; i < this.negWeightList.size(); i++) {
			negWeightArray[i] = this.negWeightList.get(i);
		}

		/**
		 * Calculate the progress for the current prioritisation
		 */
		float tmpSteps = 100.0f / (rasterFileArray[0].getNRows());

		/**
		 * Set Status (Percent of Done Prioritization and FileName for GUI)
		 */
		if (workerStatus != null) {
			this.workerStatus.setProgressName("Prioritization Step 1/2 " + this.getOutputFile().getName());
		}

		/**
		 * open the OutputFile
		 */
		Band bandOut = file.getBand(gdalconstConstants.GA_Update);

		/**
		 * Define the (no data values of input/output raster files) no data value
		 */
		float noDataValue = NO_DATA;

		/**
		 * create Array for the Data from the Input File
		 */
		int xSize = rasterFileArray[0].getBand(gdalconstConstants.GA_ReadOnly).getXSize();
		float[] outputArray = new float[xSize];
		float[][] doubleDoubleArray = new float[rasterFileArray.length][xSize];
		float thresholdValue = 0.0f;

		rowCount = rasterFileArray[0].getNRows();

		/**
		 * read value for every row/column in the input raster files
		 */
		for (int i = 0; i < this.rowCount; i++) {

			if (workerStatus != null) {
				tmpStatus = tmpStatus + tmpSteps;
				this.workerStatus.refreshPercentage(tmpStatus);
			}

			/**
			 * read the current row of every input file
			 */
			for (int j = 0; j < rasterFileArray.length; j++) {
				rasterFileArray[j].getBand(gdalconstConstants.GA_ReadOnly).ReadRaster(0, i, xSize, 1,
						doubleDoubleArray[j]);
			}

			/**
			 * do the prioritization addition
			 */
			for (int j = 0; j < xSize; j++) {
				outputArray[j] = noDataValue;

				for (int k = 0; k < rasterFileArray.length; k++) {
					/**
					 * Ignore Files with usage 0
					 */
					if (this.weightList.get(k) != 0) {
						float tmpValue = doubleDoubleArray[k][j];
						// An input nodata pixel adds nothing. If every input is nodata or has
						// weight 0, the output stays at -9999.
						if (tmpValue == rasterFileArray[k].getNoDataValue()) {
							tmpValue = noDataValue;
						} else {
							/**
							 * calculate the rewards and penalties
							 */
							float rewPenSignal = calculateThreshold(tmpValue, k);

							if (rewPenSignal != 0) {
								if (rewPenSignal == Float.MIN_NORMAL) {
									// The file's weight is what counts toward the threshold vote,
									// so heavier files dominate conflicting threshold hits.
									thresholdValue = thresholdValue - this.weightList.get(k);
								} else {
									if (rewPenSignal == Float.MAX_VALUE) {
										thresholdValue = thresholdValue + this.weightList.get(k);
									}
								}

							}

							tmpValue = tmpValue * weightArray[k];

							if (negWeightArray[k]) {
								tmpValue = tmpValue * -1;
							}

							// The output starts at nodata and is set to 0 on the first valid
							// input, so nodata is kept distinct from a real sum of 0.
							if (outputArray[j] == noDataValue) {
								outputArray[j] = 0;
							}

							outputArray[j] = outputArray[j] + tmpValue;
						}

					}

				}

				/**
				 * Calculate max and min of the Prioritization
				 */
				if (outputArray[j] != noDataValue) {
					// Placeholder values are left out of the min/max range so that fillPlaceholder
					// can later replace them with a real extreme of the data.
					if (!((outputArray[j] == Float.MIN_NORMAL))) {
						if (!((outputArray[j] == Float.MAX_VALUE))) {
							if (outputArray[j] < this.minValue) {
								this.minValue = outputArray[j];
							}
							if (outputArray[j] > this.maxValue) {

								this.maxValue = outputArray[j];
							}
						}
					}
				}

				// Threshold hits override the weighted value: a net negative sum of weights of the
				// min assignments marks the pixel with Float.MIN_NORMAL, a net positive one with
				// Float.MAX_VALUE. Equal weights cancel, e.g. a min hit and a max hit with weight
				// 2 each give 0 and the weighted value stays.
				if (thresholdValue != 0) {
					if (thresholdValue < 0) {
						outputArray[j] = Float.MIN_NORMAL;
					} else {
						if (thresholdValue > 0) {
							outputArray[j] = Float.MAX_VALUE;
						}
					}
				}

				// Reset per pixel; it is declared outside the pixel loop, so without this reset
				// hits would carry over to the next pixel.
				thresholdValue = 0.0f;

			}

			bandOut.WriteRaster(0, i, xSize, 1, outputArray);

		}

		// Close input Files
		file.unlock();
		for (int j = 0; j < this.rasterFileList.size(); j++) {
			this.rasterFileList.get(j).unlock();
		}

		file.refresh();

	}

	/**
	 * This function writes the grey values  in the final file with threshold assignment.
	 * this file will have to be prepared by the placeholder function
	 *
	 * @param file
	 *            File Information Object of the corresponding TMP file
	 * @throws IOException
	 * @throws RasterFileException
	 */
	private void writeInFileGeometric(RasterFileInformation file) throws IOException, RasterFileException {
		float tmpStatus = 0.0f;

		/**
		 * cast the raster file list to an rasterfile array
		 */
		RasterFileInformation[] rasterFileArray = new RasterFileInformation[this.rasterFileList.size()];
		for (int i = 0; i < this.rasterFileList.size(); i++) {
			rasterFileArray[i] = this.rasterFileList.get(i);
		}

		/**
		 * cast the weight list to an weight array
		 */
		Float[] weightArray = new Float[this.weightList.size()];
		for (int i = 0; i < this.weightList.size(); i++) {
			weightArray[i] = this.weightList.get(i);
		}

		/**
		 * cast the negweight list to an negweight array
		 */
		Boolean[] negWeightArray = new Boolean[this.negWeightList.size()];
		for (int i = 0; i < this.negWeightList.size(); i++) {
			negWeightArray[i] = this.negWeightList.get(i);
		}

		/**
		 * Calculate the progress for the current prioritisation
		 */
		float tmpSteps = 100.0f / (rasterFileArray[0].getNRows());

		/**
		 * Set Status (Percent of Done Prioritization and FileName for GUI)
		 */
		if (workerStatus != null) {
			this.workerStatus.setProgressName("Prioritization Step 1/2 " + this.getOutputFile().getName());
		}

		/**
		 * open the OutputFile
		 */
		Band bandOut = file.getBand(gdalconstConstants.GA_Update);

		/**
		 * Define the (no data values of input/output raster files) no data value
		 */
		float noDataValue = NO_DATA;

		/**
		 * create Array for the Data from the Input File
		 */
		int xSize = rasterFileArray[0].getBand(gdalconstConstants.GA_ReadOnly).getXSize();
		float[] outputArray = new float[xSize];
		float[][] doubleDoubleArray = new float[rasterFileArray.length][xSize];
		float thresholdValue = 0.0f;

		rowCount = rasterFileArray[0].getNRows();
		for (int i = 0; i < this.rowCount; i++) {

			if (workerStatus != null) {
				tmpStatus = tmpStatus + tmpSteps;
				this.workerStatus.refreshPercentage(tmpStatus);
			}

			/**
			 * read the current row of every input file
			 */
			for (int j = 0; j < rasterFileArray.length; j++) {
				rasterFileArray[j].getBand(gdalconstConstants.GA_ReadOnly).ReadRaster(0, i, xSize, 1,
						doubleDoubleArray[j]);
			}

			/**
			 * do the prioritization multiplication
			 */
			for (int j = 0; j < xSize; j++) {
				outputArray[j] = noDataValue;

				for (int k = 0; k < rasterFileArray.length; k++) {
					/**
					 * Ignore Files with usage 0
					 */
					if (this.weightList.get(k) != 0) {
						float tmpValue = doubleDoubleArray[k][j];
						if (tmpValue == rasterFileArray[k].getNoDataValue()) {
							tmpValue = noDataValue;
						} else {
							/**
							 * calculate the rewards and penalties
							 */
							float rewPenSignal = calculateThreshold(tmpValue, k);

							if (rewPenSignal != 0) {
								if (rewPenSignal == Float.MIN_NORMAL) {
									thresholdValue = thresholdValue - this.weightList.get(k);
								} else {
									if (rewPenSignal == Float.MAX_VALUE) {
										thresholdValue = thresholdValue + this.weightList.get(k);
									}
								}

							}

							/**
							 * scale the value with the weights
							 */
							float weightValue = this.weightList.get(k);

							if (this.negWeightList.get(k)) {
								// Inversion negates the exponent, so an inverted value contributes
								// its reciprocal power, e.g. 4^-0.5 = 0.5.
								weightValue = weightValue * -1;
							}

							// Math.pow gives NaN for a negative value with a non-integer exponent.
							// NaN never compares less or greater, so it does not affect min/max.
							tmpValue = new Double(Math.pow(tmpValue, weightValue)).floatValue();

							// The product starts at 1 on the first valid input. Output values are
							// the product of value^weight, e.g. 4^0.5 * 9^1 = 18.
							if (outputArray[j] == noDataValue) {
								outputArray[j] = 1;
							}

							outputArray[j] = outputArray[j] * tmpValue;

						}

					}

				}

				/**
				 * Calculate max and min of the Prioritization
				 */
				if (outputArray[j] != noDataValue) {
					if (!((outputArray[j] == Float.MIN_NORMAL))) {
						if (!((outputArray[j] == Float.MAX_VALUE))) {
							if (outputArray[j] < this.minValue) {
								this.minValue = outputArray[j];
							}
							if (outputArray[j] > this.maxValue) {

								this.maxValue = outputArray[j];
							}
						}
					}
				}

				if (thresholdValue != 0) {
					if (thresholdValue < 0) {
						outputArray[j] = Float.MIN_NORMAL;
					} else {
						if (thresholdValue > 0) {
							outputArray[j] = Float.MAX_VALUE;
						}
					}
				}

				thresholdValue = 0.0f;

			}

			bandOut.WriteRaster(0, i, xSize, 1, outputArray);

		}

		// Close input Files
		for (int j = 0; j < this.rasterFileList.size(); j++) {
			this.rasterFileList.get(j).unlock();
		}
		file.unlock();
		file.refresh();
	}

}
