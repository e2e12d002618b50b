package com.valtanix.common.recovery.reedsolomon;

import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.common.recovery.par2.RecoveryException;
import com.valtanix.common.recovery.util.IntArray2d;
import com.valtanix.common.recovery.util.IntArray2dMemory;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Rebuilds missing input slices. It solves for their coefficients so that each bad output slice is
 * a Galois-field linear combination of the good input slices and the recovery slices.
 */
public class Decoder
{
	private static final Logger log = Logger.getLogger(Decoder.class);
  
	private final GaloisField galoisField;
	private IntArray2d matrix;
	private InputSlice[] decodeInputSlices;
	private OutputSlice[] badOutputSlices;
	private int goodInputSliceCount;

	/**
	 * inputSlices and outputSlices must match index by index. There must be at least as many
	 * recovery slices as non-GOOD inputs.
	 */
	public Decoder(GaloisField16 galoisField, InputSlice[] inputSlices, OutputSlice[] outputSlices, RecoverySlice[] recoveryBlocks)
	{
		if (inputSlices == null || outputSlices == null || recoveryBlocks == null)
		{
			throw new RecoveryException("NULL passed to Decoder constructor");
		}
		if (inputSlices.length != outputSlices.length)
		{
			throw new RecoveryException("inputSlices.length != outputSlices.length");
		}
		this.galoisField = galoisField;
		// Must run first: it sets goodInputSliceCount, which the count check and setRecoverySlices
		// depend on.
		setInputSlices(inputSlices);
		if (inputSlices.length - goodInputSliceCount > recoveryBlocks.length)
		{
			throw new RecoveryException("not enough recovery data");
		}
		setOutputSlices(outputSlices, inputSlices);
		setRecoverySlices(recoveryBlocks);
	}
	
	/**
	 * Walk down the list of inputSlices and take all 
	 * of the GOOD slices and put them in the decodeInputSlices array, 
	 * as well as incrementing the goodInputSliceCount variable.
	 * @param inputSlices
	 */
	private void setInputSlices(InputSlice[] inputSlices)
	{
		decodeInputSlices = new InputSlice[inputSlices.length];
		for (int i = 0; i < inputSlices.length; i++)
		{
			if (inputSlices[i].getStatus() == InputSlice.Status.GOOD)
			{
				// A mismatch is only logged. buildMatrix still picks this slice's constant by its
				// absolute number.
				if(inputSlices[i].getAbsoluteSliceNumber() != i)
				{
					log.error(String.format("Input Slice Number Does Not Match! expected %d found %d",
							i, inputSlices[i].getAbsoluteSliceNumber()));
				}
				decodeInputSlices[goodInputSliceCount++] = inputSlices[i];
			}
		}
	}

	/**
	 * Null and dummy outputs are skipped. A GOOD input is copied straight to its output, and only
	 * outputs of non-GOOD inputs receive decoded data. buildMatrix reads badOutputSlices[col] for
	 * every missing slice, so each non-GOOD input needs a real output slice.
	 */
	private void setOutputSlices(OutputSlice[] outputSlices, InputSlice[] inputSlices)
	{
		List<OutputSlice> badOut = new LinkedList<OutputSlice>();
		for (int i = 0; i < outputSlices.length; i++)
		{
			if (!(outputSlices[i] == null || outputSlices[i].isDummy()))
			{
				outputSlices[i].setAbsoluteSliceNumber(i);
				if (inputSlices[i].getStatus() == InputSlice.Status.GOOD)
				{
					inputSlices[i].setCopyTo(outputSlices[i]);
				}
				else
				{
					badOut.add(outputSlices[i]);
				}
			}
		}
		
		badOutputSlices = new OutputSlice[badOut.size()];
		badOut.toArray(badOutputSlices);
	}

	private void setRecoverySlices(RecoverySlice[] recoveryBlocks)
	{
		if(decodeInputSlices == null)
		{
			throw new RecoveryException("setRecoverySlices called before setInputSlices");
		}
		
		// Fills the tail of decodeInputSlices with the first recovery slices, and any extra ones
		// go unused. For example, with 10 inputs of which 7 are good, recoveryBlocks[0..2] land at
		// 7..9.
		System.arraycopy(recoveryBlocks, 0, 
				decodeInputSlices, 
				goodInputSliceCount, 
				decodeInputSlices.length - goodInputSliceCount);
	}

	/**
	 * Reads every input slice word by word and adds its contribution to each bad output slice,
	 * then writes the output buffers back.
	 * @throws IOException 
	 */
	public boolean process(ProgressTracker progressTracker) throws IOException
	{
		buildMatrix();

		long sliceSize = 0;
		for (InputSlice s : decodeInputSlices)
		{
			sliceSize += s.getReadEstimate();
		}

		int mySliceIndex = 0;
		for (InputSlice s : decodeInputSlices)
		{
			log.info("Processing Slice " + mySliceIndex);
			int block = 0;
			// block counts 16-bit words. Words beyond an output's word length are skipped for that
			// output.
			while (s.hasAvailable())
			{
				int value = s.get();

				int sliceIndex = 0;
				for (OutputSlice o : badOutputSlices)
				{
					if (block < o.getWordLength())
					{
						int factor = matrix.get(sliceIndex, mySliceIndex);
						int set = galoisField.add(o.bufferGet(block), galoisField.multiply(value, factor));
						o.bufferSet(block, set);

					}
					++sliceIndex;
				}
				block++;
			}
			++mySliceIndex;

			if (progressTracker != null)
			{
				progressTracker.increment();
			}
		}

		for (OutputSlice o : badOutputSlices)
		{
			o.bufferWriteBack();
		}
		
		log.info("Decoder process is about to return true");
		return true;
	}
	
	/**
	 * Re-arranges the loop structure to be inputSlice based: each input slice is read once into a buffer
	 * and then applied to every bad output slice.
	 */
	public boolean process2(ProgressTracker progressTracker, int sliceSizeInBytes) throws IOException
	{
		buildMatrix();

		long hackyReadEstimate = 0;
		for (InputSlice s : decodeInputSlices)
		{
			hackyReadEstimate += s.getReadEstimate();
		}

		int mySliceIndex = 0;
		// read data into this buffer first
		int[] inputBlocks = new int[sliceSizeInBytes / 2];
		
		for (InputSlice inputSlice : decodeInputSlices)
		{
			log.info("Processing Slice " + mySliceIndex);
			int value;
			int inputSliceIndex = 0;
			while (inputSlice.hasAvailable())
			{
				value = inputSlice.get();
				inputBlocks[inputSliceIndex++] = value;
			}

			int sliceIndex = 0;
			for (OutputSlice o : badOutputSlices)
			{
				int factor = matrix.get(sliceIndex, mySliceIndex);

				// A zero factor adds nothing, so the row update is skipped.
				if (factor != 0)
				{
					int[] buffer = o.getBuffer();

					// Only the overlap of input length and output length is updated.
					long max = inputSliceIndex > o.getWordLength() ? o.getWordLength() : inputSliceIndex;
					for (int index = 0; index < max; index++)
					{
						buffer[index] =  galoisField.add(buffer[index], 
										galoisField.multiply(inputBlocks[index], factor));
					}
				}
				else
				{
					System.err.println("factor was 0");
				}
				++sliceIndex;
			}
			++mySliceIndex;

			if (progressTracker != null)
			{
				progressTracker.increment();
			}
		}

		for (OutputSlice o : badOutputSlices)
		{
			o.bufferWriteBack();
		}

		log.info("Decoder process is about to return true");
		return true;
	}
	
	
	/**
	 * Same work as process2, but each input slice is handled as a Callable on a local
	 * two-thread executor that is shut down before the output is written back.
	 */
	public boolean process_mp(ProgressTracker progressTracker, final int sliceSizeInBytes) throws IOException
	{
		buildMatrix();

		long hackyReadEstimate = 0;
		for (InputSlice s : decodeInputSlices)
		{
			hackyReadEstimate += s.getReadEstimate();
		}
		
		// create an anonymous inner class that creates a thread factory using the Thread constructor we like
		ThreadFactory threadFactory = new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				return new Thread(runnable, "PAR Recovery-" + Thread.currentThread().getId());
			}
		};
		
		ExecutorService decoderExecutorService = Executors.newFixedThreadPool(2, threadFactory);

		CompletionService<Boolean> completionService = 
				new ExecutorCompletionService<Boolean>(decoderExecutorService);

		int myInputI = 0;
		for (final InputSlice inputSlice : decodeInputSlices)
		{
			final int myInputI1 = myInputI;
			completionService.submit(new Callable<Boolean>()
			{
				public Boolean call() throws IOException
				{
					log.info("Processing Slice " + myInputI1);
					int value;
					int inputSliceIndex = 0;
					// Each task gets its own read buffer, so tasks share only the output buffers.
					int[] inputBlocks = new int[sliceSizeInBytes / 2];
					while (inputSlice.hasAvailable())
					{
						value = inputSlice.get();
						inputBlocks[inputSliceIndex++] = value;
					}

					// Each task visits the outputs in its own random order. The index is taken
					// before shuffling, so it still selects the matching matrix row.
					List<OutputSliceTuple> outputSliceTuples = generateRandomizedOutputSliceTuples(badOutputSlices);
					for (OutputSliceTuple outputSliceTuple : outputSliceTuples)
					{
						int sliceIndex = outputSliceTuple.index;
						OutputSlice o = outputSliceTuple.outputSlice;
						
						int factor = matrix.get(sliceIndex, myInputI1);

						if (factor != 0)
						{
							// Tasks accumulate into the same output buffers, so each slice's
							// read-add-write runs under that slice's lock. The order across tasks
							// does not matter because field addition is commutative.
							synchronized (o)
							{
								int[] buffer = o.getBuffer();
								long max = 
									inputSliceIndex > o.getWordLength() ? o.getWordLength() : inputSliceIndex;
								for (int i = 0; i < max; i++)
								{
									buffer[i] = galoisField.add(buffer[i],
											galoisField.multiply(inputBlocks[i], factor));
								}
							}
						}
						else
						{
							System.err.println("factor was 0");
						}
					}
					return true;
				}
			});
			++myInputI;
		}

		// now that we've setup our set of tasks, we need to wait for all of them to complete
		for (int i = 0; i < decodeInputSlices.length; i++)
		{
			try
			{
				completionService.take().get();
				if (progressTracker != null)
				{
					progressTracker.increment();
				}
			}
			catch (InterruptedException e)
			{
				log.info("Interruption detected, shutting down recovery and NOT processing further information");
				// On interruption nothing is written back and false is returned.
				decoderExecutorService.shutdownNow();
				return false;
			}
			catch (ExecutionException e)
			{
				log.error("Slice processing failed, NOT writing out any data", e.getCause());
				decoderExecutorService.shutdownNow();
				return false;
			}
		}

		decoderExecutorService.shutdown();
		try
		{
			if (!decoderExecutorService.awaitTermination(5L, TimeUnit.SECONDS))
			{
				log.info("executor did not shutdown!");
				decoderExecutorService.shutdownNow();
			}
		}
		catch (InterruptedException e)
		{
			log.info("Interrupted, not writing out any data...");
			return false;
		}

		for (OutputSlice o : badOutputSlices)
		{
			o.bufferWriteBack();
		}

		log.info("Decoder process is about to return true");
		return true;
	}
	
	/**
	 * Keeps an output slice together with its matrix row so that shuffling does not lose the
	 * pairing.
	 */
	private class OutputSliceTuple
	{
		public final OutputSlice outputSlice;
		public final int index; 
		
		private OutputSliceTuple(OutputSlice o, int i)
		{
			this.outputSlice = o;
			this.index = i;
		}		
	}
	
	private List<OutputSliceTuple> generateRandomizedOutputSliceTuples(OutputSlice[] slices)
	{
		List<OutputSliceTuple> tuples = new LinkedList<OutputSliceTuple>();
		for (OutputSlice o : slices)
		{
			tuples.add(new OutputSliceTuple(o, tuples.size()));
		}
		
		Collections.shuffle(tuples);
		return Collections.unmodifiableList(tuples);
	}
	
	
	/**
	 * matrix has one row per missing slice and one column per entry of decodeInputSlices: good
	 * inputs first, then recovery slices. Work is the square part for the missing slices. After
	 * elimination, row r of matrix holds the coefficients that rebuild badOutputSlices[r].
	 */
	private void buildMatrix()
	{
		log.info("buildMatrix: inputSliceLength = " + decodeInputSlices.length);

		int inputSliceCount = decodeInputSlices.length;
		// this is the number bad slices and is therefore the number of potentially-useful recovery slices as well
		int badSliceCount = inputSliceCount - goodInputSliceCount;

		matrix = new IntArray2dMemory(badSliceCount, inputSliceCount);

		IntArray2d Work = new IntArray2dMemory(badSliceCount, badSliceCount);

		int[] Constants = new int[decodeInputSlices.length];
		int cval = 0x01;
		// The constant sequence starts at 1 exactly as in Encoder, so both sides give the same
		// absolute slice the same constant.
		for (int index = 0; index < Constants.length; index++)
		{
			// Choose numbers that are relative prime in the Galois field
			cval = getValidConstant(cval);
			Constants[index] = cval;
		}

		for (int row = 0; row < badSliceCount; row++)
		{
			if (!(decodeInputSlices[goodInputSliceCount + row] instanceof RecoverySlice))
			{
				throw new RecoveryException("Expected RecoverySlice");
			}
			int rowInputExponent = ((RecoverySlice) decodeInputSlices[goodInputSliceCount + row]).getExponent();

			// columns for the good input slices: the slice's constant raised to the recovery exponent
			for (int col = 0; col < inputSliceCount - badSliceCount; col++)
			{
				matrix.set(row, col,
						galoisField.pow(Constants[decodeInputSlices[col].getAbsoluteSliceNumber()], rowInputExponent));
			}

			// identity part for the recovery slice columns
			matrix.set(
					row,
					inputSliceCount - badSliceCount + row,
					1);

			// the same values for the missing slices go into the work matrix, which is inverted below
			for (int col = 0; col < badSliceCount; col++)
			{
				Work.set(row, col,
						galoisField.pow(Constants[badOutputSlices[col].getAbsoluteSliceNumber()], rowInputExponent));
			}
		}

		// Gauss-Jordan elimination: reduce Work to the identity, applying the same row operations to matrix
		for (int pivot = 0; pivot < badSliceCount; pivot++)
		{
			// There are no row swaps, so every pivot reached must be non-zero before it is divided
			// by.
			int value = Work.get(pivot, pivot);

			if (value != 1)
			{
				// scale the pivot row so that the pivot becomes 1
				for (int col = 0; col < inputSliceCount; col++)
				{
					matrix.set(pivot, col, galoisField.divide(matrix.get(pivot, col), value));
				}

				Work.set(pivot, pivot, 1);
				for (int col = pivot + 1; col < badSliceCount; col++)
				{
					Work.set(pivot, col, galoisField.divide(Work.get(pivot, col), value));
				}
			}

			for (int row = 0; row < badSliceCount; row++)
			{
				if (pivot != row)
				{
					value = Work.get(row, pivot);

					// Both branches compute subtract(pivot term × value, row term); the value 1
					// case just skips the multiply.
					if (value == 1)
					{
						for (int col = 0; col < inputSliceCount; col++)
						{
							matrix.set(row, col, galoisField.subtract(matrix.get(pivot, col), matrix.get(row, col)));
						}

						// Perform the same operations on the work matrix
						for (int col = pivot; col < badSliceCount; col++)
						{
							Work.set(row, col, galoisField.subtract(Work.get(pivot, col), Work.get(row, col)));
						}
					}
					else if (value != 0)
					{
						for (int col = 0; col < inputSliceCount; col++)
						{
							matrix.set(
									row,
									col,
									galoisField.subtract(galoisField.multiply(matrix.get(pivot, col), value),
											matrix.get(row, col)));
						}

						// Perform the same operations on the work matrix
						for (int col = pivot; col < badSliceCount; col++)
						{
							int set =

							galoisField.subtract(galoisField.multiply(Work.get(pivot, col), value), Work.get(row, col));
							Work.set(row, col, set);
						}
					}
				}
			}

		}

	}

	/**
	 * Returns the field element for the next logarithm above log(i) that is coprime with
	 * getLimit(). With a limit of 15, the logarithms chosen starting from 1 would be 1, 2, 4, 7,
	 * 8.
	 */
	public int getValidConstant(int i)
	{
		int candidate = galoisField.log(i) + 1;
		int letters = galoisField.getLimit();

		while (gcd(letters, candidate) != 1)
		{
			++candidate;
		}

		// map the chosen logarithm back to a field element
		return galoisField.ilog(candidate);
	}

	/**
	 * Example: gcd(12, 8) gives 12 % 8 = 4, then 8 % 4 = 0, so the result is 4.
	 */
	public int gcd(int a, int b)
	{
		// Euclid's algorithm; 0 if either argument is not positive
		if (a <= 0 || b <= 0)
		{
			return 0;
		}
		while (a > 0 && b > 0)
		{
			if (a > b)
			{
				a = a % b;
			}
			else
			{
				b = b % a;
			}
		}
		return a + b;
	}
}
