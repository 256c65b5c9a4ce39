/*
 * Provides helpers for square Int matrices: window passes that shrink an n-wide matrix to n - k +
 * 1, and nearest-neighbour resizing. applyWindow chooses a weighted sum or a count of one value
 * for each cell, based on the WindowBehavior case.
 */
package convolution

/**
 * Counts the cells equal to valueToCount in the kernelSize square whose top-left corner is (x, y).
 * kernelArray adds no weights here.
 */
private fun countValue(
  valueToCount: Int,
  x: Int, y: Int,
  dataArray: Array<Array<Int>>,
  kernelSize: Int, kernelArray: Array<Array<Int>>
): Int {
  var count = 0
  for (i in x until x + kernelSize) {
    for (j in y until y + kernelSize) {
      if (dataArray[i][j] == valueToCount) {
        count++
      }
    }
  }
  return count
}

fun createMatrix(size: Int, defaultValue: Int = 0) = Array(size) { Array(size) { defaultValue } }

// Nearest-neighbour resampling to a toSize x toSize matrix.
fun Array<Array<Int>>.resize(toSize: Int): Array<Array<Int>> {
  val size = this.size
  val result = createMatrix(toSize)
  // For example, resizing from 12 to 4 gives a constant of 3, so result[1][1] takes this[3][3].
  // When toSize is larger than size, source cells repeat.
  val subsampleConstant: Float = size.toFloat() / toSize
  for (i in 0 until toSize) {
    for (j in 0 until toSize) {
      result[i][j] = this[(i * subsampleConstant).toInt()][(j * subsampleConstant).toInt()]
    }
  }
  return result
}

fun Array<Array<Int>>.applyWindow(
  windowBehavior: WindowBehavior,
  kernelArray: Array<Array<Int>>
): Array<Array<Int>> {
  val kernelSize = kernelArray.size
  // Only windows that fit entirely inside the matrix count, so a 10-wide input with a 9-wide
  // kernel gives a 2x2 result. Rows and columns both use this.size.
  val resultSize: Int = this.size - kernelSize + 1
  val result = createMatrix(resultSize)
  when (windowBehavior) {
    is WindowBehavior.WeightedSum -> {
      for (i in 0 until resultSize) {
        for (j in 0 until resultSize) {
          result[i][j] =
            weightedSum(i, j, dataArray = this, kernelSize = kernelSize, kernelArray = kernelArray)
        }
      }
    }
    is WindowBehavior.CountBy -> {
      for (i in 0 until resultSize) {
        for (j in 0 until resultSize) {
          result[i][j] =
            countValue(windowBehavior.value, i, j, dataArray = this, kernelSize = kernelSize, kernelArray = kernelArray)
        }
      }
    }
  }
  return result
}

private fun weightedSum(
  x: Int,
  y: Int,
  dataArray: Array<Array<Int>>,
  kernelSize: Int,
  kernelArray: Array<Array<Int>>
): Int {
  var sum = 0
  for (i in x until x + kernelSize) {
    for (j in y until y + kernelSize) {
      // The kernel is indexed relative to the window's top-left corner and is not flipped.
      sum += dataArray[i][j] * kernelArray[i - x][j - y]
    }
  }
  return sum
}
