/*
 * Sums each kernel window, counts the zeros in each window of those sums, then resamples the
 * counts back to the input's size.
 */
package convolution

object Convolution {
  private val defaultKernel: Array<Array<Int>> = createMatrix(size = 9, defaultValue = 1)

  fun convolve(
    inputData: Array<Array<Int>>,
    kernelArray: Array<Array<Int>> = defaultKernel
  ): Array<Array<Int>> =
    inputData.applyWindow(WindowBehavior.WeightedSum, kernelArray)
      .applyWindow(WindowBehavior.CountBy(0), kernelArray)
      .resize(inputData.size)
}
