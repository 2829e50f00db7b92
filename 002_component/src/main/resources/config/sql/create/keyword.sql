CREATE TABLE common_keyword (
  keyword VARCHAR(255) NOT NULL
)
